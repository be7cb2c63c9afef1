package kd.bd.master.example;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The host's part, and no more: saves two customers, opens the pinyin upgrade form through the stand-in host, which
 * creates DataUpgradeFormPlugin from the form file, clicks the customer item of its toolbar and prints what the view
 * shows and what the reopened customers show.
 */
public class Example {

	public static void main(String[] args) {
		Host.reset();
		// The keys are kept so that each customer can be reopened after the upgrade.
		Object[] pks = new Object[2];
		String[] names = { "北京客户", "上海贸易" };
		for (int i = 0; i < names.length; i++) {
			DynamicObject customer = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_customer"));
			customer.set("name", names[i]);
			pks[i] = BusinessDataServiceHelper.save(customer)[0];
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bd_dataupgrade");
		FormView view = Host.open(parameter);
		// Clicking the customer item runs the upgrade; getSuccesses lists the notifications it
		// raised.
		view.clickItem("bar_bd_customer");
		System.out.println("notifications: " + view.getSuccesses());
		for (Object pk : pks) {
			BillShowParameter customer = new BillShowParameter();
			customer.setFormId("bd_customer");
			customer.setPkId(pk);
			FormView reopened = Host.open(customer);
			// Each line shows the stored name next to the simplepinyin that the upgrade wrote.
			System.out.println(reopened.getModel().getValue("name") + " -> " + reopened.getModel().getValue("simplepinyin"));
		}
	}
}
