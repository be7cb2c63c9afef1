package kd.bd.master.example;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The host's part, and no more: puts two customers in the store (and their table rows in the database), opens the
 * pinyin upgrade form through the stand-in host, which creates DataUpgradeFormPlugin from the form file, clicks the
 * customer item of its toolbar and prints what the view shows and what the table now holds.
 */
public class Example {

	public static void main(String[] args) {
		Host.reset();
		for (String name : new String[] { "北京客户", "上海贸易" }) {
			DynamicObject customer = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_customer"));
			customer.set("name", name);
			customer.set("simplepinyin", " ");
			Object pk = BusinessDataServiceHelper.save(customer)[0];
			DB.execute(DBRoute.basedata, "insert into t_bd_customer (fid, fname, fsimplepinyin) values (?, ?, ?)", pk, name, " ");
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bd_dataupgrade");
		FormView view = Host.open(parameter);
		view.clickItem("bar_bd_customer");
		System.out.println("notifications: " + view.getSuccesses());
		for (Row row : DB.queryDataSet("example", DBRoute.basedata, "select fname, fsimplepinyin from t_bd_customer order by fid", null)) {
			System.out.println(row.getString("fname") + " -> " + row.getString("fsimplepinyin"));
		}
	}
}
