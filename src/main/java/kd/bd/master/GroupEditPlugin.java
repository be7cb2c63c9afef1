/*
 * Drives the edit form for a supplier, customer or material group-standard record, taking its
 * context from the page cache of the list page that opened it. New and copied records get their
 * standard and create organization from that cache, or a default standard picked by entity name.
 * The parent F7 is limited to the same standard and to organizations derived from the create
 * organization. Before save the full name is rebuilt from the parent's full name; after save the
 * parent's cache entry is evicted and the opener's "listdatachanged" flag is set to "1", which
 * afterLoadData resets to "0".
 */
package kd.bd.master;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 集团标准属性值编辑界面
 *
 */
public class GroupEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

	/**
	 * 客户表单ID
	 */
	public static final String ENTITY_CUSTOMER = "bd_customer";
	/**
	 * 供应商表单ID
	 */
	public static final String ENTITY_SUPPLIER = "bd_supplier";
	/**
	 * 物料表单ID
	 */
	public static final String ENTITY_MATERIAL = "bd_material";
	/**
	 * 物料集团标准表单ID
	 */
	public static final String ENTITY_MATERIALGROUPSTANDARD = "bd_materialgroupstandard";
	/**
	 * 供应商集团标准表单ID
	 */
	public static final String ENTITY_SUPPLIERGROUPSTANDARD = "bd_suppliergroupstandard";
	/**
	 * 客户集团标准表单ID
	 */
	public static final String ENTITY_CUSTOMERGROUPSTANDARD = "bd_customergroupstandard";
	
	private static final String FULLNAME = "fullname";
	private static final String NAME = "name";
	/**
	 * Also used as the key under which the opener's page cache holds a standard id as a string.
	 */
	public static final String PROP_STANDARD = "standard";
	public static final String PROP_PARENT = "parent";
	public static final String OP_SAVE = "save";
	public static final String OP_SAVEANDNEW = "saveandnew";
	/**
	 * Page cache key for the create organization id. New, copy, the permission check and load all
	 * read it from the opener's cache.
	 */
	public static final String PGCACHE_CREATEORG = "createOrg";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		/*
		 * 注册按钮控件的click事件监听
		 */
		addItemClickListeners("tabap");
		// 注册上级分类F7监听器
		BasedataEdit parent = (BasedataEdit) this.getControl(PROP_PARENT);
		// The parent field's F7 list is then shaped by beforeF7Select below.
		parent.addBeforeF7SelectListener(this);
		
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 新增时显示创建组织中指定的标准的值
		IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			// Stays 0 when the entity name contains none of the three form IDs.
			Long groupStandardPk = 0L;
			// 按实体设置默认标准
			String entity = this.getModel().getDataEntityType().getName();
			// The checks match by substring and supplier is tested first, so
			// "bd_suppliergroupstandard" also takes the supplier default.
			if (entity.contains(ENTITY_SUPPLIER)) {
				groupStandardPk = Long.valueOf("716529547008326656");
			} else if (entity.contains(ENTITY_CUSTOMER)) {
				groupStandardPk = Long.valueOf("712984405228187648");
			} else if (entity.contains(ENTITY_MATERIAL)) {
				groupStandardPk = Long.valueOf("730148448254487552");
			}
			// 如果listpage将自身标准传入，则以此为标准
			IPageCache pageCache = parentView.getService(IPageCache.class);
			String standard = pageCache.get(PROP_STANDARD);
			if (StringUtils.isNotBlank(standard)) {
				groupStandardPk = Long.valueOf(standard);
				// The standard is copied into this form's own page cache as well as the model.
				this.getPageCache().put(PROP_STANDARD, standard);
			}
			this.getModel().setValue(PROP_STANDARD, groupStandardPk);
			// With no cached create organization the field is set to 0.
			Long createOrgId = 0L;
			String createOrg = pageCache.get(PGCACHE_CREATEORG);
			if (StringUtils.isNotBlank(createOrg)) {
				createOrgId = Long.valueOf(createOrg);
				this.getPageCache().put(PGCACHE_CREATEORG, createOrg);
			}
			this.getModel().setValue("createorg", createOrgId);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate oper = (FormOperate) args.getSource();
		if (OP_SAVE.equals(oper.getOperateKey()) || OP_SAVEANDNEW.equals(oper.getOperateKey())) {
			// 重新计算长名称
			String longNumberDlm = ".";
			MainEntityType dataEntityType = getModel().getDataEntityType();
			// The long-name delimiter defaults to "." and is replaced by the parent property's own
			// delimiter when it is a ParentBasedataProp.
			DynamicProperty property = dataEntityType.getProperty(PROP_PARENT);
			// Requires the parent property to be a GroupProp; any other type makes this cast throw
			// ClassCastException.
			GroupProp groupProp = (GroupProp) property;
			if (groupProp instanceof ParentBasedataProp) {
				longNumberDlm = ((ParentBasedataProp) groupProp).getLongNumberDLM();
			}
			final DynamicObject thisParent = getModel().getDataEntity()
					.getDynamicObject(PROP_PARENT);
			if (thisParent == null) {
				// A record without a parent has a full name equal to its name.
				getModel().setValue(FULLNAME, getModel().getValue(NAME));
				return;
			}
			String parentFullName = thisParent.getString(FULLNAME);
			// Example: parent full name "A.B", delimiter ".", name "C" gives "A.B.C". Only this
			// record is updated; children keep their stored full names.
			getModel().setValue(FULLNAME, parentFullName + longNumberDlm + getModel().getValue(NAME));
		
		} else if ("new".equals(oper.getOperateKey())) {
			// The new operation is cancelled with a tip when the permission check reports no
			// access.
			boolean noPermission = checkNewPermission();
			if (noPermission) {
				this.getView().showTipNotification(
						ResManager.loadKDString("该用户在当前业务组织下没有新增权限", "GroupEditPlugin_4", "bd-master-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
		}
	}

	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		// 复制时显示创建组织中指定的标准的值
		IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			Long groupStandardPk = 0L;
			// 按实体设置默认标准
			String entity = this.getModel().getDataEntityType().getName();
			// Same default-standard selection as in afterCreateNewData, with the same substring
			// order.
			if (entity.contains(ENTITY_SUPPLIER)) {
				groupStandardPk = Long.valueOf("716529547008326656");
			} else if (entity.contains(ENTITY_CUSTOMER)) {
				groupStandardPk = Long.valueOf("712984405228187648");
			} else if (entity.contains(ENTITY_MATERIAL)) {
				groupStandardPk = Long.valueOf("730148448254487552");
			}
			// 如果listpage将自身标准传入，则以此为标准
			IPageCache pageCache = parentView.getService(IPageCache.class);
			String standard = pageCache.get(PROP_STANDARD);
			if (StringUtils.isNotBlank(standard)) {
				groupStandardPk = Long.valueOf(standard);
				this.getPageCache().put(PROP_STANDARD, standard);
			}
			this.getModel().setValue(PROP_STANDARD, groupStandardPk);
			Long createOrgId = 0L;
			String createOrg = pageCache.get(PGCACHE_CREATEORG);
			if (StringUtils.isNotBlank(createOrg)) {
				createOrgId = Long.valueOf(createOrg);
				this.getPageCache().put(PGCACHE_CREATEORG, createOrg);
			}
			this.getModel().setValue("createorg", createOrgId);
		}
		// Clears the dirty flag, so that values set only by copying do not count as user edits for
		// the close-time change check enabled in beforeClosed.
		this.getModel().setDataChanged(false);
	}

	/** 仅针对集团标准新增进行权限检查
	 * @return 无新增权限时返回 true
	 */
	private boolean checkNewPermission() {
		// 权限项标识
		String permItem = "47156aff000000ac";
		// 申请组织
		String useOrg = null;
		// 如果有从前台传入的创建组织，则以此为准
		IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		// Without an opener view useOrg stays null and the check falls back to the request's
		// current organization.
		if (parentView != null) {
			IPageCache pageCache = parentView.getService(IPageCache.class);
			useOrg = pageCache.get(PGCACHE_CREATEORG);
		}
		String appNumber = this.getView().getFormShowParameter().getAppId();
		// The entity name passed to the permission service is the data entity type's string form.
		String entityName = this.getModel().getDataEntity().getDataEntityType().toString();
		// Permission is checked against the create organization cached by the list page, or against
		// the user's current organization when none is cached. A result of 0 is treated as no permission.
		return PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",
				StringUtils.isNotBlank(useOrg) ? Long.parseLong(useOrg) : RequestContext.get().getOrgId(), appNumber, entityName, permItem) == 0;
	}

	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs args) {
		FormOperate oper = (FormOperate) args.getSource();
		if (OP_SAVE.equals(oper.getOperateKey()) || OP_SAVEANDNEW.equals(oper.getOperateKey())) {
			// The cache manager is bound to this form's entity type, so only that type's cached
			// entries are evicted.
			DataEntityCacheManager cacheManager = new DataEntityCacheManager(getModel().getDataEntityType());
			// 清除上级的缓存
			Object parent = getModel().getDataEntity().get(PROP_PARENT);
			Long parentId = GroupStandardUtils.getDataByType(parent);
			// A parent id of 0 is skipped, so nothing is evicted for a top-level record.
			if (parentId != 0L) {
				cacheManager.removeByPrimaryKey(new Object[] { parentId });
			}
			IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
			if (parentView != null) {
				IPageCache pageCache = parentView.getService(IPageCache.class);
				// Marks the opener's list data as changed; afterLoadData sets it back to "0".
				pageCache.put("listdatachanged", "1");
			}
		}
	}
	
	@Override
	public void afterLoadData(EventObject e) {
		String useOrg = null;
		IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			IPageCache pageCache = parentView.getService(IPageCache.class);
			useOrg = pageCache.get(PGCACHE_CREATEORG);
			// 重置列表数据变更标记
			pageCache.put("listdatachanged", "0");
		}
		// Records opened without a cached create organization stay fully editable.
		if (StringUtils.isBlank(useOrg) || null == useOrg) {
			return ;
		}
		
		Object createOrg = this.getModel().getValue("createorg");
		Object standard = this.getModel().getValue(PROP_STANDARD);
		// 在此直接判断标准是否有误
		Long standardId = GroupStandardUtils.getDataByType(standard);
		// Also stops early, leaving the controls enabled, when the standard or the create
		// organization is blank.
		if (StringUtils.isBlank(standardId)) {
			return;
		}
		Long createOrgId = GroupStandardUtils.getDataByType(createOrg);
		if (StringUtils.isBlank(createOrgId)) {
			return;
		}
		boolean isPreset = this.getModel().getDataEntity().getBoolean("ispreset");
		// 判断控制本界面按钮是否锁定
		if (isPreset || !useOrg.equals(createOrgId.toString())) {
			// Locks both save buttons and the number, name, description and parent fields.
			this.getView().setEnable(Boolean.FALSE, new String[] { "btnsave", "btnsaveandnew", "number", "name", "description", "parent"});
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String entity = this.getModel().getDataEntityType().getName();
		IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		// 按实体设置默认标准
		Long groupStandardPk = 0L;
		// Stays empty when no entity ID matches, and is then passed to getGroupOrgId as the entity
		// number.
		String entityNumber = "";
		if (entity.contains(ENTITY_SUPPLIER)) {
			groupStandardPk = Long.valueOf("716529547008326656");
			entityNumber = ENTITY_SUPPLIER;
		} else if (entity.contains(ENTITY_CUSTOMER)) {
			groupStandardPk = Long.valueOf("712984405228187648");
			entityNumber = ENTITY_CUSTOMER;
		} else if (entity.contains(ENTITY_MATERIAL)) {
			groupStandardPk = Long.valueOf("730148448254487552");
			entityNumber = ENTITY_MATERIAL;
		}
		if (parentView != null) {
			IPageCache pageCache = parentView.getService(IPageCache.class);
			String standard = pageCache.get(PROP_STANDARD);
			// A standard cached by the opener overrides the default, as on new and copy.
			if (StringUtils.isNotBlank(standard)) {
				groupStandardPk = Long.valueOf(standard);
				this.getPageCache().put(PROP_STANDARD, standard);
			}
		}
		ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// The chosen standard is also handed to the F7 list page as the custom parameter
		// "groupStandard".
		listShowParameter.setCustomParam("groupStandard", groupStandardPk);
		Object value = this.getModel().getValue("createorg");
		List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
		// Parent candidates must belong to the same standard as this record.
		qFilters.add(new QFilter(PROP_STANDARD, "=", groupStandardPk));
		// The organization filter applies only when a create organization is set. Candidates are
		// limited to the organizations GroupStandardUtils returns for this entity and that single
		// organization.
		if (value != null) {
			Set<Long> useorgs = new HashSet<Long>(1);
			Long groupOrgId = GroupStandardUtils.getDataByType(value);
			useorgs.add(groupOrgId);
			Set<Long> groupOrgIds= GroupStandardUtils.getGroupOrgId(entityNumber, useorgs);
			qFilters.add(new QFilter("createorg", "in", groupOrgIds));
			listShowParameter.setCustomParam("useOrg", groupOrgId.toString());
		}
	}
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Turns on the unsaved-change check when the form closes.
		e.setCheckDataChange(true);
	}
}
