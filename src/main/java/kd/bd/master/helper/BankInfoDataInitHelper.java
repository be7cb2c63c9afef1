/*
 * Builds combo items from every bd_bankaccounttype record, in load order, with name as the text
 * and number as the value; no records give an empty list.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 银行账户类型下拉项：实体 bd_bankaccounttype 的记录（number 为值，name 为显示文本）
 */
public class BankInfoDataInitHelper {

	public static List<ComboItem> getBankAccountTypeComboList() {
		List<ComboItem> items = new ArrayList<>();
		for (DynamicObject type : BusinessDataServiceHelper.load("bd_bankaccounttype", "number,name", new QFilter[0])) {
			items.add(new ComboItem(new LocaleString(type.getString("name")), type.getString("number")));
		}
		return items;
	}
}
