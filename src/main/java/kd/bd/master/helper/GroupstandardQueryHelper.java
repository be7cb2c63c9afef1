/*
 * Fills the classification entry of exported rows. getGroupStand loads every result for the given
 * ids in one query and groups them by masterid. setExportGroupStand is then called per row and
 * rebuilds that row's entry from the map, so getGroupStand must come first. A null classification
 * row type turns both steps into no-ops.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 引出时补充主数据的分类标准分录（entry_groupstandard）：先一次加载全部分类结果，再逐行填入
 */
public class GroupstandardQueryHelper {
	/**
	 * Results per master id, in load order, valid until the next getGroupStand call clears them.
	 */
	private final Map<Long, List<DynamicObject>> details = new HashMap<>();
	private DynamicObjectType groupStandardRowType;

	public void getGroupStand(String entityNumber, DynamicObject[] rows, DynamicObjectType rowType, DynamicObjectType groupStandardRowType, Set<Long> ids) {
		this.details.clear();
		this.groupStandardRowType = groupStandardRowType;
		if (groupStandardRowType == null) {
			return;
		}
		// No createorg filter is applied, so results of all organizations for a record are
		// exported together.
		for (DynamicObject detail : BusinessDataServiceHelper.load(GroupStandardHelper.ENTITY_DETAIL, "masterid,standardid,groupid",
				new QFilter[] { new QFilter("entity", "=", entityNumber), new QFilter("masterid", "in", ids) })) {
			details.computeIfAbsent(detail.getLong("masterid"), k -> new ArrayList<>()).add(detail);
		}
	}

	public void setExportGroupStand(DynamicObjectType rowType, DynamicObject row) {
		if (groupStandardRowType == null) {
			return;
		}
		DynamicObjectCollection entry = row.getDynamicObjectCollection(GroupStandardHelper.ENTRY);
		// The entry is cleared first, so a row without results ends with an empty entry rather
		// than stale rows.
		entry.clear();
		for (DynamicObject detail : details.getOrDefault(row.getLong("id"), new ArrayList<>())) {
			DynamicObject groupStandard = entry.addNew();
			groupStandard.set("standardid", detail.get("standardid"));
			groupStandard.set("groupid", detail.get("groupid"));
		}
	}
}
