/*
 * Keeps a master record's classification entry in step with its stored classification results.
 * Saving replaces every result of that entity, record and using organization with the current
 * entry rows. Loading rebuilds the entry from the same three-key filter, and the lock step then
 * disables the standard column. The two F7 handlers narrow the standard and group pickers.
 * getFilters builds the shared filter, in which createorg holds the using organization.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 主数据的分类标准（分录 entry_groupstandard：standardid 分类标准，groupid 分类）。
 * 分类结果存于实体 bd_mastergroupdetail：entity 主数据实体，masterid 主数据 id，standardid，groupid，createorg 分类所属组织。
 */
public class GroupStandardHelper {
	public static final String ENTITY_DETAIL = "bd_mastergroupdetail";
	public static final String ENTRY = "entry_groupstandard";

	/**
	 * 以分录行替换该组织下该主数据的分类结果。
	 */
	public static boolean saveGroupStandard(DynamicObject master, DynamicObjectCollection rows, String entityNumber, IFormView view) {
		// The using organization is both the delete filter and the createorg written on the new
		// rows, so results another organization saved for the same record stay as they are.
		Long useOrg = MasterDataHelper.getUseOrg(view);
		DynamicObject[] olds = BusinessDataServiceHelper.load(ENTITY_DETAIL, "id", getFilters(entityNumber, master.getPkValue(), useOrg).toArray(new QFilter[0]));
		List<Object> oldIds = new ArrayList<>();
		for (DynamicObject old : olds) {
			oldIds.add(old.getPkValue());
		}
		// Delete then insert makes the entry the full set for this organization; for example, 3
		// stored results and 2 entry rows leave 2 results.
		BusinessDataServiceHelper.delete(ENTITY_DETAIL, oldIds.toArray());
		List<DynamicObject> details = new ArrayList<>();
		for (DynamicObject row : rows) {
			DynamicObject detail = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY_DETAIL));
			detail.set("entity", entityNumber);
			detail.set("masterid", master.getPkValue());
			detail.set("standardid", GroupStandardUtils.getDataByType(row.get("standardid")));
			detail.set("groupid", GroupStandardUtils.getDataByType(row.get("groupid")));
			detail.set("createorg", useOrg);
			details.add(detail);
		}
		BusinessDataServiceHelper.save(details.toArray(new DynamicObject[0]));
		// Returns true on every path that does not throw.
		return true;
	}

	/**
	 * 按使用组织重新加载分类结果到分录（调用方的第三个参数均为 null，不参与加载）。
	 */
	public static void setGroupStandard(Object masterPk, String useOrgId, Object standardId, IDataModel model, IFormView view, String entityNumber) {
		DynamicObject[] details = BusinessDataServiceHelper.load(ENTITY_DETAIL, "standardid,groupid",
				getFilters(entityNumber, masterPk, Long.valueOf(useOrgId)).toArray(new QFilter[0]));
		model.beginInit();
		model.deleteEntryData(ENTRY);
		// No rows are created for zero results, which leaves the entry empty; rows are then filled
		// by index 0 to n-1 in load order.
		if (details.length > 0) {
			model.batchCreateNewEntryRow(ENTRY, details.length);
		}
		for (int i = 0; i < details.length; i++) {
			model.setValue("standardid", details[i].get("standardid"), i);
			model.setValue("groupid", details[i].get("groupid"), i);
		}
		model.endInit();
	}

	/**
	 * 已保存的分类结果只能改分类：锁定各行的分类标准，刷新分录。
	 */
	public static void setGrouptandard(IDataModel model, IFormView view, IPageCache pageCache, String entityNumber) {
		// Only the rows present now are locked, so this must follow setGroupStandard; rows the
		// user adds later stay editable.
		for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
			view.setEnable(Boolean.FALSE, i, "standardid");
		}
		view.updateView(ENTRY);
	}

	/**
	 * 分类标准 F7：只列出该主数据类型的分类标准（实体 <主数据>groupstandard）。
	 */
	public static void addGroupStandardbeforeF7Select(IDataModel model, String entityNumber, BeforeF7SelectEvent e) {
		((ListShowParameter) e.getFormShowParameter()).setBillFormId(entityNumber + "groupstandard");
	}

	/**
	 * 分类 F7：只列出当前行分类标准下、组织可用的分类。
	 */
	public void addGroupbeforeF7Select(IDataModel model, BeforeF7SelectEvent e, String entityNumber) {
		Long standardId = GroupStandardUtils.getDataByType(model.getValue("standardid"));
		// Without a standard on the current row there is nothing to narrow by, so the picker is
		// not opened.
		if (standardId == 0L) {
			e.setCancel(true);
			return;
		}
		// 使用组织：记录的 useorg，没有时取 createorg，再没有时取当前组织
		DynamicObject data = model.getDataEntity();
		Long useOrg = GroupStandardUtils.getDataByType(data.get("useorg"));
		if (useOrg == 0L) {
			useOrg = GroupStandardUtils.getDataByType(data.get("createorg"));
		}
		if (useOrg == 0L) {
			useOrg = RequestContext.get().getOrgId();
		}
		ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
		listShowParameter.setCustomParam("groupStandard", standardId);
		listShowParameter.setCustomParam("useOrg", useOrg.toString());
		// The filters are added to the picker's existing list. Only groups of the chosen standard
		// are shown, and only those whose createorg is among the organizations
		// GroupStandardUtils.getGroupOrgId returns for the using organization.
		List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
		qFilters.add(new QFilter("standard", "=", standardId));
		qFilters.add(new QFilter("createorg", "in", GroupStandardUtils.getGroupOrgId(entityNumber, Collections.singleton(useOrg))));
	}

	/**
	 * Matches one entity, one master record and one organization.
	 */
	private static List<QFilter> getFilters(String entityNumber, Object masterPk, Long createOrg) {
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("entity", "=", entityNumber));
		filters.add(new QFilter("masterid", "=", masterPk));
		filters.add(new QFilter("createorg", "=", createOrg));
		return filters;
	}
}
