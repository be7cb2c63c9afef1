/*
 * Helpers for group standards: they turn base data values into long keys, gather an organization
 * with all its ancestors, and list the organizations where the current user holds a permission.
 * getGroupOrgId reads each parent reference through getDataByType, so a missing or unreadable
 * parent becomes 0 and ends the climb.
 */
package kd.bd.master.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 分类标准相关的组织和取值工具
 */
public class GroupStandardUtils {

	/**
	 * 基础资料值（记录、数字或数字文本）转为主键；空值或无法识别时为 0。
	 */
	public static Long getDataByType(Object value) {
		// A record is first reduced to its primary key, so the number and string checks below then
		// apply to that key.
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// Only an optional minus sign followed by digits passes; "12a" or "1.5" fall through to 0.
		// A digit string beyond long range makes Long.valueOf throw.
		if (value instanceof String && ((String) value).matches("-?\\d+")) {
			return Long.valueOf((String) value);
		}
		return 0L;
	}

	/**
	 * 组织可使用的分类数据的创建组织：组织自身及其各级上级组织（bos_org 的 parent）。
	 */
	public static Set<Long> getGroupOrgId(String entityNumber, Set<Long> orgIds) {
		Set<Long> result = new HashSet<>();
		for (Long orgId : orgIds) {
			Long id = orgId;
			// The walk stops at 0 or at an id already collected, so shared ancestors are loaded
			// once and a loop in parent links cannot run forever. For example, with orgs {3, 4}
			// both under 1, org 3 adds 3 and 1, then org 4 adds 4 and stops at 1.
			while (id != 0L && result.add(id)) {
				DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(id, "bos_org");
				// An org missing from the cache ends its own chain.
				id = org == null ? 0L : getDataByType(org.get("parent"));
			}
		}
		return result;
	}

	/**
	 * 当前用户在应用下对该主数据有修改权的组织，作为可选的业务组织。
	 */
	public static DynamicObjectCollection getOrgSet(String entityNumber, String appNumber) {
		DynamicObjectCollection orgs = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType("bos_org"));
		// The request's user id is parsed as a long; a non-numeric id throws
		// NumberFormatException.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", new QFilter[0])) {
			// This is the permission item that OperteUtils labels as modify. Any non-zero result
			// counts as granted.
			if (PermissionServiceHelper.checkPermission(userId, "DIM_ORG", org.getLong("id"), appNumber, entityNumber, "4715a0df000000ac") != 0) {
				orgs.add(org);
			}
		}
		return orgs;
	}
}
