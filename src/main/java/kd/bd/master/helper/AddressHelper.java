/*
 * Handles the new-address button by opening bd_address as a modal add-new form. Its close callback
 * makes MasterDataBaseFormPlugin.closedCallBack write the saved address into entry_address. Custom
 * params pass the owner kind, the owner's id and, when present, its creating organization.
 */
package kd.bd.master.helper;

import kd.bd.master.util.FormShowParameterUtil;
import kd.bd.master.util.GroupStandardUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 客户、供应商的地址分录工具栏：btn_newaddress 新增地址（地址表单 bd_address 保存后回填 entry_address）
 */
public class AddressHelper {
	public static final String OP_NEWADDRESS = "btn_newaddress";

	public static void addressOperate(String operationKey, AbstractFormPlugin plugin, IDataModel model, IFormView view, String entityNumber) {
		// Any other key is ignored, so callers can pass every toolbar click here.
		if (!OP_NEWADDRESS.equals(operationKey)) {
			return;
		}
		Object pk = model.getDataEntity().getPkValue();
		// A pk that converts to 0 marks an unsaved record; the address needs an owner id, so the
		// user is stopped with an error.
		if (GroupStandardUtils.getDataByType(pk) == 0L) {
			throw new KDBizException(ResManager.loadKDString("请先保存数据，再新增地址。", "AddressHelper_0", "bd-master-formplugin", new Object[0]));
		}
		// Only bd_supplier counts as a supplier; every other entity number is treated as a
		// customer.
		boolean isSupplier = "bd_supplier".equals(entityNumber);
		BillShowParameter param = FormShowParameterUtil.createFormShowParameter("bd_address", null,
				ResManager.loadKDString("地址", "AddressHelper_1", "bd-master-formplugin", new Object[0]), ShowType.Modal, OperationStatus.ADDNEW);
		// The action id must match one of the names closedCallBack checks, or the returned address
		// is dropped.
		param.setCloseCallBack(new CloseCallBack(plugin, isSupplier ? "supplieraddress" : "customeraddress"));
		param.setCustomParam("isSupplier", isSupplier);
		param.setCustomParam("isCustomer", !isSupplier);
		param.setCustomParam(isSupplier ? "supplierid" : "customerid", pk.toString());
		if (model.getValue("createorg") != null) {
			param.setCustomParam("createorg", GroupStandardUtils.getDataByType(model.getValue("createorg")));
		}
		view.showForm(param);
	}
}
