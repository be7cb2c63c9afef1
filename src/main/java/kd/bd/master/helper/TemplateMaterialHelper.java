/*
 * Looks up a template material for a billentry row once that row's base unit, material type and
 * group are all filled.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 物料批量复制单分录（billentry）的模板物料
 */
public class TemplateMaterialHelper {

	/**
	 * 行的基本单位、物料类型和分类都已录入时，解锁模板物料，并返回基本单位、物料类型、分类和管控策略都相同的已审核物料；否则返回 null。
	 */
	public static DynamicObject getTemplateMaterial(IDataModel model, IFormView view, Object newValue, int rowIndex, ChangeData change) {
		Object baseUnit = model.getValue("baseunit", rowIndex);
		Object group = model.getValue("group", rowIndex);
		String materialType = (String) model.getValue("materialtype", rowIndex);
		// If any of the three is missing, this returns null and leaves the template field's
		// enabled state untouched.
		if (baseUnit == null || group == null || StringUtils.isEmpty(materialType)) {
			return null;
		}
		// The field is enabled before the lookup, so it stays editable even when no match is found
		// and null is returned.
		view.setEnable(Boolean.TRUE, rowIndex, new String[] { "templatematerial" });
		// Loads a single audited material (status C) matching all four values, reading only its
		// id; the control strategy comes from the bill header.
		return BusinessDataServiceHelper.loadSingle("bd_material", "id", new QFilter[] { new QFilter("baseunit", "=", baseUnit),
				new QFilter("materialtype", "=", materialType), new QFilter("group", "=", group),
				new QFilter("ctrlstrategy", "=", model.getValue("ctrlstrategy")), new QFilter("status", "=", "C") });
	}
}
