/*
 * Material services. They disable the business-info records that point to given materials and read
 * the material precision switch. They also decide when a business-info tab shows and narrow the
 * unit and auxiliary-property pickers using the form's entries.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料的业务信息、精度参数和辅助属性的服务
 */
public class MaterialServiceHelper {
	/**
	 * Business-info entities searched by updateMaterialInfo; each links to its material through
	 * masterid.
	 */
	private static final String[] BIZ_ENTITIES = { "bd_materialinventoryinfo", "bd_materialpurchaseinfo", "bd_materialsalinfo",
			"bd_materialmftinfo", "bd_inspect_cfg", "bd_materialcalinfo" };

	/**
	 * 物料禁用后，其业务信息（masterid 为该物料）一并禁用。
	 */
	public static void updateMaterialInfo(List<Object> pks) {
		List<DynamicObject> datas = new ArrayList<>();
		for (String entity : BIZ_ENTITIES) {
			// One query per entity; records from all of them are collected and saved in a single
			// call, and an empty pks list yields an empty save.
			for (DynamicObject data : BusinessDataServiceHelper.load(entity, "enable", new QFilter[] { new QFilter("masterid", "in", pks) })) {
				// The disabled marker is written as the string "0".
				data.set("enable", "0");
				datas.add(data);
			}
		}
		BusinessDataServiceHelper.save(datas.toArray(new DynamicObject[0]));
	}

	/**
	 * 参数实体 bd_basedataparam 的 ismaterialprecisionenable：是否启用物料精度。
	 */
	public static boolean getPrecisionProperty() {
		DynamicObject[] params = BusinessDataServiceHelper.load("bd_basedataparam", "ismaterialprecisionenable", new QFilter[0]);
		// No parameter record means precision is off; only the first record is read.
		return params.length > 0 && params[0].getBoolean("ismaterialprecisionenable");
	}

	/**
	 * 业务信息页签可见：物料已保存，且没有对应的启用标识或该标识已勾选。
	 */
	public static boolean isMaterialBizVisible(DynamicObject material, String bizEntityNumber, String enableFlagField) {
		// An unsaved material (id 0) never shows the tab; with a blank flag field, being saved is
		// enough.
		return material.getLong("id") != 0L && (StringUtils.isBlank(enableFlagField) || material.getBoolean(enableFlagField));
	}

	/**
	 * 辅助属性单位只能选基本单位和单位换算分录（entryentity）中的单位。
	 */
	public static void addAuxptyUnitbeforeF7Select(IDataModel model, BeforeF7SelectEvent e, Long baseUnitId) {
		List<Long> unitIds = new ArrayList<>();
		// The base unit is always allowed; each entryentity row adds its measureunitid to the in
		// filter.
		unitIds.add(baseUnitId);
		for (DynamicObject row : model.getEntryEntity("entryentity")) {
			unitIds.add(GroupStandardUtils.getDataByType(row.get("measureunitid")));
		}
		((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(new QFilter("id", "in", unitIds));
	}

	/**
	 * 辅助属性不再列出辅助属性分录（auxptyentry）中已有的属性。
	 */
	public static void addAuxptyInfobeforeF7Select(IDataModel model, BeforeF7SelectEvent e) {
		List<QFilter> qFilters = ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters();
		for (DynamicObject row : model.getEntryEntity("auxptyentry")) {
			// Rows without a property are skipped; each filled row adds one != filter, so n filled
			// rows exclude n ids.
			if (row.get("auxpty") != null) {
				qFilters.add(new QFilter("id", "!=", GroupStandardUtils.getDataByType(row.get("auxpty"))));
			}
		}
	}
}
