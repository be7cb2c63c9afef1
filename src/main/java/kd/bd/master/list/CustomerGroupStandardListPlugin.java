/*
 * List plugin for customer group standards, extending GroupStandardTempListPlugin. Outside lookup
 * mode, hyperlink clicks and selected operations need a non-blank business org in page cache key
 * "createOrg" and a permission item granted to the current user on the "DIM_ORG" dimension for
 * that org, the form's app and "bd_customergroupstandard". Each operation key maps to one
 * permission item, and a failed check cancels the action with a tip naming the operation. In
 * lookup mode both checks are skipped.
 */
package kd.bd.master.list;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CustomerGroupStandardListPlugin extends GroupStandardTempListPlugin {
	/**
	 * Serves both as the page cache key for the business org and as the operation variable name it
	 * is copied into.
	 */
	public static final String PGCACHE_CREATEORG = "createOrg";
	public static final String PROP_CREATE_ORG = "createorg";
	public static final String TBL_DESIGNATEPURPOSE = "tbldesignatepurpose";	//客户应用场景分配页签
	public static final String TBL_CUSTOMERGROUP = "tblcustomergroup";	// 客户分类维度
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

	@Override
	public void initialize() {
		// Registers this plugin to receive before-F7-select events from the list filter container.
		FilterContainer fc = (FilterContainer) getControl("filtercontainerap");
		fc.addBeforeF7SelectListener(this);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs evt) {
		ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		// In lookup mode the click goes straight to the base handler with no org or permission
		// check.
		if (param.isLookUp()){
			super.billListHyperLinkClick(evt);
			return ;
		}
		String appNumber = this.getView().getFormShowParameter().getAppId();
		String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);

		if (StringUtils.isBlank(createOrg)){
			this.getView().showErrorNotification(ResManager.loadKDString("当前业务组织为空，不允许操作。",
					"CustomerGroupStandardListPlugin_0", "bd-master-formplugin", new Object[0]));
			evt.setCancel(true);
			return ;
		}
		// A checkPermission result of 0 means not granted. The user id from the request context is
		// a string parsed to a long.
		if (PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()),
				"DIM_ORG",  Long.parseLong(createOrg), appNumber,	"bd_customergroupstandard",	"4715a0df000000ac") == 0){

			this.getView().showTipNotification(ResManager.loadKDString("该用户在当前业务组织下没有修改权限。",
					"CustomerGroupStandardListPlugin_7", "bd-master-formplugin", new Object[0]));
			evt.setCancel(true);
			return ;
		}

		super.billListHyperLinkClick(evt);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		// In lookup mode every operation proceeds without checks.
		if(param.isLookUp()){
			return ;
		}
		FormOperate operate = (FormOperate) args.getSource();
		String appNumber = this.getView().getFormShowParameter().getAppId();
		String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
		// For delete, disable and enable, the cached org is copied into the operation option
		// before the blank check, so a blank value is copied too.
		if (OP_DELETE.equalsIgnoreCase(operate.getOperateKey())
				|| OP_DISABLE.equalsIgnoreCase(operate.getOperateKey())
				|| OP_ENABLE.equalsIgnoreCase(operate.getOperateKey())) {
			operate.getOption().setVariableValue(PGCACHE_CREATEORG, createOrg);
		}
		if (StringUtils.isBlank(createOrg)){
			this.getView().showErrorNotification(ResManager.loadKDString("当前业务组织为空，不允许操作。",
					"CustomerGroupStandardListPlugin_0", "bd-master-formplugin", new Object[0]));
			args.setCancel(true);
			return ;
		}
		// Each operation key maps to one permission item. Keys not listed, such as save, leave it
		// blank and pass without a permission check.
		String permItem = "";
		String operateName = null;
		if (OP_NEW.equalsIgnoreCase(operate.getOperateKey()) ||
				OP_COPY.equalsIgnoreCase(operate.getOperateKey())) {
			permItem = "47156aff000000ac";
		}else if (OP_DELETE.equalsIgnoreCase(operate.getOperateKey())) {
			permItem = "4715e1f1000000ac";
		}else if(OP_DISABLE.equalsIgnoreCase(operate.getOperateKey())){
			permItem = "47160c2b000000ac";
		}else if (OP_ENABLE.equalsIgnoreCase(operate.getOperateKey())){
			permItem = "4730fc5d000000ac";
		}else if (OP_EXPORTLIST.equalsIgnoreCase(operate.getOperateKey()) ||
				OP_EXPORTLIST_EXPT.equalsIgnoreCase(operate.getOperateKey()) ||
				OP_EXPORTLISTBYSELECTFIELDS.equalsIgnoreCase(operate.getOperateKey())){
			permItem = "4730fc9f000004ae";
			// Export and import use a fixed localized operation name, while the other checked
			// operations fall back to the operation's own name.
			operateName = ResManager.loadKDString("引出", "CustomerGroupStandardListPlugin_8",
					"bd-master-formplugin", new Object[0]);
		}else if(OP_IMPORTDATA.equalsIgnoreCase(operate.getOperateKey())||OP_IMPORTDETAILS.equalsIgnoreCase(operate.getOperateKey()) ||
				OP_IMPORTTEMPLATELIST.equalsIgnoreCase(operate.getOperateKey())){
			permItem = "4730fc9f000003ae";
			operateName = ResManager.loadKDString("引入", "CustomerGroupStandardListPlugin_9",
					"bd-master-formplugin", new Object[0]);
		}
		if (StringUtils.isBlank(permItem)){
			return ;
		}
		if (StringUtils.isBlank(operateName)){
			operateName = operate.getOperateName().toString();
		}

		if (PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()),
				"DIM_ORG", Long.parseLong(createOrg), appNumber, "bd_customergroupstandard", permItem) == 0) {

			// The %1$s placeholder is filled with the operation name, and then the operation is
			// cancelled.
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("该用户在当前业务组织下没有%1$s权限。", "CustomerGroupStandardListPlugin_5",
							"bd-master-formplugin", new Object[0]), operateName));
			args.setCancel(true);
		}
	}

	@Override
	protected String getMasterEntityNumber() {
		// The master entity number returned to the base group-standard plugin.
		return "bd_customer";
	}
}
