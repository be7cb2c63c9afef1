/*
 * Maintains supplier group standards in a list. It registers itself as the filter container's F7
 * listener, so the bos_org filter offers only the orgs allowed for bd_supplier. Outside lookup
 * mode, each operation first requires a business org in the page cache under "createOrg". Mapped
 * operations are then checked against the user's DIM_ORG permission on bd_suppliergroupstandard
 * for that org. Hyperlink clicks are checked against one fixed permission item before the base
 * handler runs.
 */
package kd.bd.master.list;

import java.util.ArrayList;
import java.util.List;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 供应商分组标准维护界面
 */
public class SupplierGroupStandardListPlugin extends GroupStandardTempListPlugin {

	/**
	 * Page cache key holding the current business org id, read by both permission checks.
	 */
	public static final String PGCACHE_CREATEORG = "createOrg";
	public static final String PROP_CREATE_ORG = "createorg";
	
	public static final String OP_SAVE = "save";
	public static final String OP_DELETE = "delete";
	public static final String OP_NEW = "new";
	public static final String OP_DISABLE = "disable";
	public static final String OP_ENABLE = "enable";
	public static final String OP_EXPORTLIST = "exportlist";
	public static final String OP_EXPORTLIST_EXPT = "exportlist_expt";
	public static final String OP_EXPORTLISTBYSELECTFIELDS = "exportlistbyselectfields";
	public static final String OP_IMPORTDATA = "importdata";
	public static final String OP_IMPORTDETAILS = "importdetails";
	public static final String OP_IMPORTTEMPLATELIST = "importtemplatelist";
	public static final String OP_COPY = "copy";
	//指定用途
	public static final String TBL_DESIGNATEPURPOSE = "tbldesignatepurpose";

	@Override
	public void initialize() {
		// This registration is what routes filter F7 selections to beforeF7Select.
		FilterContainer fc = this.getControl("filtercontainerap");
		fc.addBeforeF7SelectListener(this);
	}
	
	/**
     * 权限处理 报错：没有权限
     */
	@Override
	public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		final ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		// In lookup mode no org or permission check runs.
		if (param.isLookUp()) {
			return;
		}
		final FormOperate operate = (FormOperate) args.getSource();
		final String appNumber = this.getView().getFormShowParameter().getAppId();
		final String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
		//删除、禁用、启用时传入创建组织
		if (OP_DELETE.equalsIgnoreCase(operate.getOperateKey()) || OP_DISABLE.equalsIgnoreCase(operate.getOperateKey())
				|| OP_ENABLE.equalsIgnoreCase(operate.getOperateKey())) {
			// Delete, disable and enable carry the page cache org in the operation option under
			// "createOrg"; this happens before the blank check.
			operate.getOption().setVariableValue(PGCACHE_CREATEORG, createOrg);
		}
		// A blank org cancels every non-lookup operation, including ones that have no permission
		// item.
		if (StringUtils.isBlank(createOrg)) {
			this.getView().showErrorNotification(ResManager.loadKDString("当前业务组织为空，不允许操作。", "SupplierGroupStandardListPlugin_0", "bd-master-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}
		String permItem = "";
		String operateName = null;
		// Keys are compared case-insensitively. New and copy share one permission item, delete,
		// disable and enable have one each, and the export keys and the import keys share one per
		// group.
		if (!OP_NEW.equalsIgnoreCase(operate.getOperateKey()) && !OP_COPY.equalsIgnoreCase(operate.getOperateKey())) {
			if (OP_DELETE.equalsIgnoreCase(operate.getOperateKey())) {
				permItem = "4715e1f1000000ac";
			} else if (OP_DISABLE.equalsIgnoreCase(operate.getOperateKey())) {
				permItem = "47160c2b000000ac";
			} else if (OP_ENABLE.equalsIgnoreCase(operate.getOperateKey())) {
				permItem = "4730fc5d000000ac";
			} else if (OP_EXPORTLIST.equalsIgnoreCase(operate.getOperateKey())
					|| OP_EXPORTLIST_EXPT.equalsIgnoreCase(operate.getOperateKey())
					|| OP_EXPORTLISTBYSELECTFIELDS.equalsIgnoreCase(operate.getOperateKey())) {
				permItem = "4730fc9f000004ae";
				operateName = ResManager.loadKDString("引出", "SupplierGroupStandardListPlugin_8", "bd-master-formplugin", new Object[0]);
				// 从excel中导入；引入方案:引入列表
			} else if (OP_IMPORTDATA.equalsIgnoreCase(operate.getOperateKey())
					|| OP_IMPORTDETAILS.equalsIgnoreCase(operate.getOperateKey())
					|| OP_IMPORTTEMPLATELIST.equalsIgnoreCase(operate.getOperateKey())) {
				permItem = "4730fc9f000003ae";
				operateName = ResManager.loadKDString("引入", "SupplierGroupStandardListPlugin_9", "bd-master-formplugin", new Object[0]);
			}
		} else {
			permItem = "47156aff000000ac";
		}
		// Operations not mapped above, such as save, have no permission item and skip the check.
		if (StringUtils.isBlank(permItem)) {
			return;
		}
		// Export and import use fixed labels; every other operation uses its own name in the
		// denial tip.
		if (StringUtils.isBlank(operateName)) {
			operateName = operate.getOperateName().toString();
		} 
		// A result of 0 is treated as denied, so the tip is shown and the operation is cancelled;
		// the user id and org are parsed as longs.
		if ( PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", Long.parseLong(createOrg), appNumber, "bd_suppliergroupstandard", permItem) == 0) {
			this.getView().showTipNotification(String.format(ResManager.loadKDString("该用户在当前业务组织下没有%1$s权限。", "SupplierGroupStandardListPlugin_5", "bd-master-formplugin", new Object[0]), operateName));
			args.setCancel(true);
		}
	}
	
	@Override
	public void billListHyperLinkClick(final HyperLinkClickArgs evt) {
		// Lookup mode goes straight to the base handler without checks.
		final ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		if (param.isLookUp()) {
			super.billListHyperLinkClick(evt);
			return;
		}
		// 校验当前业务组织下的权限
		final String appNumber = this.getView().getFormShowParameter().getAppId();
		final String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
		if (StringUtils.isBlank(createOrg)) {
			this.getView().showErrorNotification(ResManager.loadKDString("当前业务组织为空，不允许操作。", "SupplierGroupStandardListPlugin_0", "bd-master-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}
		if (PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()),
				"DIM_ORG", Long.parseLong(createOrg), appNumber, "bd_suppliergroupstandard",
				"4715a0df000000ac") == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("该用户在当前业务组织下没有修改权限。", "SupplierGroupStandardListPlugin_7", "bd-master-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}
		// The base handler runs only after the org and permission checks pass.
		super.billListHyperLinkClick(evt);
	}

	/**
     * bos_org使用必选的业务组织的过滤
     */
    @Override
    public void beforeF7Select(final BeforeFilterF7SelectEvent event) {
        // Only bos_org references are narrowed; every other F7 keeps its default filters.
        if (!"bos_org".equals(event.getRefEntityId())) {
            return;
        }
        final String appNumber = this.getView().getFormShowParameter().getAppId();
        final DynamicObjectCollection orgCols = GroupStandardUtils.getOrgSet("bd_supplier", appNumber);
        final List<Long> orgIds = new ArrayList<Long>();
        for (final DynamicObject viewOrg : orgCols) {
            // Orgs whose id is null are skipped and left out of the filter.
            if (viewOrg.get("id") == null) {
                continue;
            }
            orgIds.add(Long.valueOf(viewOrg.get("id").toString()));
        }
        final List<QFilter> filterList = new ArrayList<QFilter>();
        final QFilter idsFilter = new QFilter("id", "in", orgIds);
        filterList.add(idsFilter);
        // The control view's tree type and number are added as custom params only when a control
        // view exists for bd_supplier.
        final DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_supplier");
        if (ctrlview != null) {
            event.addCustomParam("orgFuncId", ctrlview.getString("treetype"));
            event.addCustomParam("orgViewSchemeNumber", ctrlview.getString("number"));
        }
        // The id filter is appended to the event's filters, so earlier filters stay in force.
        event.getQfilters().addAll(filterList);
    }

    @Override
    protected String getMasterEntityNumber() {
        return "bd_supplier";
    }
}
