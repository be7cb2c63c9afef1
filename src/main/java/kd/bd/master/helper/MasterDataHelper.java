/*
 * Shared checks for customer, supplier and material forms. They cover whether the record is saved,
 * whether the current organization may maintain its classification and whether the classification
 * entry is valid. They also decide which organization counts as the using one and check user and
 * organization permissions. getUseOrg feeds checkGroupEnable and GroupStandardHelper.
 */
package kd.bd.master.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 主数据（客户、供应商、物料）表单的公共校验
 */
public class MasterDataHelper {

	/**
	 * 表单中的主数据已保存（有主键且已存在）。
	 */
	public static boolean checkMasterDataExist(IDataModel model, String entityNumber) {
		Long pk = GroupStandardUtils.getDataByType(model.getDataEntity().getPkValue());
		// A 0 pk short-circuits before the query, so an unsaved record needs no database call.
		return pk != 0L && QueryServiceHelper.exists(entityNumber, new QFilter[] { new QFilter("id", "=", pk) });
	}

	/**
	 * 不能维护分类标准时返回原因：数据的创建组织不是当前使用组织。
	 */
	public static String checkGroupEnable(IDataModel model, IFormView view, String entityNumber) {
		Long createOrg = GroupStandardUtils.getDataByType(model.getValue("createorg"));
		// An empty createorg passes; otherwise it must equal the using organization from
		// getUseOrg.
		if (createOrg != 0L && !createOrg.equals(getUseOrg(view))) {
			return ResManager.loadKDString("当前组织不是数据的创建组织，不能维护分类标准。", "MasterDataHelper_0", "bd-master-formplugin", new Object[0]);
		}
		// null means allowed; otherwise the caller gets the message text to show.
		return null;
	}

	/**
	 * 校验分类标准分录：每行都有分类标准和分类，分类属于该标准，标准不重复。不通过时提示并返回 false。
	 */
	public boolean checkGroupNew(DynamicObject dataEntity, String entityNumber, IFormView view) {
		Set<Long> standards = new HashSet<>();
		for (DynamicObject row : dataEntity.getDynamicObjectCollection("entry_groupstandard")) {
			DynamicObject group = row.getDynamicObject("groupid");
			Long standard = GroupStandardUtils.getDataByType(row.get("standardid"));
			String msg = null;
			// Checks run per row in this order and stop at the first failure, so only one message
			// shows. For example, with two rows of standard A, the second row fails on the
			// duplicate check.
			if (standard == 0L || group == null) {
				msg = ResManager.loadKDString("请录入分类标准和分类。", "MasterDataHelper_1", "bd-master-formplugin", new Object[0]);
			} else if (!standard.equals(GroupStandardUtils.getDataByType(group.get("standard")))) {
				msg = ResManager.loadKDString("分类不属于所选的分类标准。", "MasterDataHelper_2", "bd-master-formplugin", new Object[0]);
			} else if (!standards.add(standard)) {
				msg = ResManager.loadKDString("分类标准不能重复。", "MasterDataHelper_3", "bd-master-formplugin", new Object[0]);
			}
			if (msg != null) {
				view.showTipNotification(msg);
				return false;
			}
		}
		return true;
	}

	/**
	 * 使用组织：记录的 useorg；没有时取父页面（列表）缓存的业务组织 createOrg；再没有时取当前组织。
	 */
	public static Long getUseOrg(IFormView view) {
		Long useOrg = GroupStandardUtils.getDataByType(view.getModel().getDataEntity().get("useorg"));
		// The parent page's createOrg is consulted only when the record has no useorg.
		IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
		if (useOrg == 0L && parentView != null) {
			useOrg = GroupStandardUtils.getDataByType(parentView.getService(IPageCache.class).get("createOrg"));
		}
		// The current request's organization is the last fallback.
		return useOrg != 0L ? useOrg : RequestContext.get().getOrgId();
	}

	public static Boolean hasOperPermission(Long orgId, String appNumber, String entityNumber, String permItem) {
		// Any non-zero result from checkPermission counts as granted.
		return PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", orgId, appNumber, entityNumber, permItem) != 0;
	}

	/**
	 * 组织可创建该实体的数据：基础数据管控策略有该组织、该实体的控制规则（实体 bd_ctrlrule：org 组织，entity 实体编码）。
	 */
	public static boolean hasOrgPermission(Long orgId, String entityNumber) {
		// Organization 0 is rejected without a query.
		return orgId != 0L && QueryServiceHelper.exists("bd_ctrlrule", new QFilter[] { new QFilter("org", "=", orgId), new QFilter("entity", "=", entityNumber) });
	}
}
