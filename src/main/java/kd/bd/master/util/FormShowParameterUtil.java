/*
 * Builds show parameters for dynamic forms, lists and bills, each with the given form id and with
 * the show type applied to its open style. The Ccb variant reuses the plain list builder and only
 * adds a close callback. The bill builder sets the operation status and, when one is given, a
 * primary key.
 */
package kd.bd.master.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 打开表单、列表和单据的参数
 */
public class FormShowParameterUtil {

	/**
	 * 动态表单；customParams 为 Map 时作为自定义参数。标题由表单自身决定，caption 不另行设置。
	 */
	@SuppressWarnings("unchecked")
	public static FormShowParameter getDynamicForm(String formId, Object customParams, CloseCallBack closeCallBack, ShowType showType, String caption) {
		FormShowParameter param = new FormShowParameter();
		param.setFormId(formId);
		param.getOpenStyle().setShowType(showType);
		// A value that is not a Map, null included, leaves the custom params as the new parameter
		// created them; the unchecked cast assumes String keys.
		if (customParams instanceof Map) {
			param.setCustomParams((Map<String, Object>) customParams);
		}
		// With no callback given, none is set on the parameter.
		if (closeCallBack != null) {
			param.setCloseCallBack(closeCallBack);
		}
		return param;
	}

	/**
	 * 列表：billFormId 的数据用列表表单 listFormId 显示（单选）。
	 */
	public static ListShowParameter getListShowParameter(String billFormId, String listFormId, ShowType showType, String toolbarKey) {
		// The list starts from the helper's parameter for billFormId; its form id is then replaced
		// by listFormId, so billFormId only decides which data is listed.
		ListShowParameter param = ShowFormHelper.createShowListForm(billFormId, false);
		param.setFormId(listFormId);
		// Lookup mode is switched on only for the bos_listf7 list form; any other list form opens
		// with lookup off.
		param.setLookUp("bos_listf7".equals(listFormId));
		param.getOpenStyle().setShowType(showType);
		return param;
	}

	public static ListShowParameter getListShowParameterCcb(String billFormId, String listFormId, ShowType showType, String toolbarKey, CloseCallBack closeCallBack) {
		ListShowParameter param = getListShowParameter(billFormId, listFormId, showType, toolbarKey);
		// The callback is set even when it is null, unlike getDynamicForm, which skips a null
		// callback.
		param.setCloseCallBack(closeCallBack);
		return param;
	}

	public static BillShowParameter createFormShowParameter(String formId, Object pkId, String caption, ShowType showType, OperationStatus status) {
		BillShowParameter param = new BillShowParameter();
		param.setFormId(formId);
		// A null pk is not set, so the parameter keeps whatever pk it was created with, while
		// status and show type are always applied.
		if (pkId != null) {
			param.setPkId(pkId);
		}
		param.getOpenStyle().setShowType(showType);
		param.setStatus(status);
		return param;
	}
}
