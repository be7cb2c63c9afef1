/*
 * Base form plugin for customer and supplier forms. It routes clicks on the classification and
 * address toolbars, and tab selections on tabap, to this plugin. After each data load it rebuilds
 * the classification entry. When the modal address form closes, it merges the returned address
 * into entry_address. AddressHelper opens that form with a close callback id of customeraddress or
 * supplieraddress, and closedCallBack matches on exactly those ids. Subclasses supply getType,
 * which GroupStandardHelper uses as the entity number.
 */
package kd.bd.master;

import java.util.EventObject;
import java.util.Map;

import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.util.GroupStandardUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;

/**
 * 客户、供应商表单的基类：注册分类标准和地址工具栏（toolbar_standard、toolbar_address）及页签（tabap），
 * 加载分类标准分录，回填地址表单返回的地址。
 */
public abstract class MasterDataBaseFormPlugin extends AbstractBasePlugIn implements TabSelectListener {
	/**
	 * 地址表单返回的键和地址分录（entry_address）的列
	 */
	private static final String[][] ADDRESS_COLUMNS = { { "id", "addid" }, { "number", "addnumber" }, { "name", "addname" },
			{ "linkman", "addlinkman" }, { "phone", "addphone" }, { "addemail", "addemail" },
			{ "detailaddress", "adddetailaddress" }, { "invalid", "addinvalid" }, { "default", "adddefault" } };

	/**
	 * Entity number handed to GroupStandardHelper as entityNumber; it is matched against the
	 * entity column of the stored classification results.
	 */
	public abstract String getType();

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners("toolbar_standard", "toolbar_address");
		Tab tab = this.getControl("tabap");
		// The null check lets forms without a tabap control use this plugin.
		if (tab != null) {
			tab.addTabSelectListener(this);
		}
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// setGroupStandard must run first because it rebuilds the entry rows; setGrouptandard then
		// locks the standard column only on those rows.
		GroupStandardHelper.setGroupStandard(this.getModel().getDataEntity().getPkValue(),
				MasterDataHelper.getUseOrg(this.getView()).toString(), null, this.getModel(), this.getView(), this.getType());
		GroupStandardHelper.setGrouptandard(this.getModel(), this.getView(), this.getPageCache(), this.getType());
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// Only the two address callbacks carrying a Map are handled; any other action id, or a
		// null or non-Map result, returns here unchanged.
		if (!("customeraddress".equals(e.getActionId()) || "supplieraddress".equals(e.getActionId())) || !(e.getReturnData() instanceof Map)) {
			return;
		}
		Map<?, ?> address = (Map<?, ?>) e.getReturnData();
		Long addressId = GroupStandardUtils.getDataByType(address.get("id"));
		// Linear search for a row whose addid equals the returned id. If no row matches, the loop
		// ends with row == count, and the code relies on the new row being appended at that index.
		// For example, with 3 rows and no match, row is 3 and the created fourth row is filled.
		int row = 0;
		int count = this.getModel().getEntryRowCount("entry_address");
		while (row < count && !addressId.equals(GroupStandardUtils.getDataByType(this.getModel().getValue("addid", row)))) {
			row++;
		}
		if (row == count) {
			this.getModel().batchCreateNewEntryRow("entry_address", 1);
		}
		// Copies each mapped key of the returned map into its entry column on the chosen row; a
		// key missing from the map writes null.
		for (String[] column : ADDRESS_COLUMNS) {
			this.getModel().setValue(column[1], address.get(column[0]), row);
		}
	}

	@Override
	public void tabSelected(TabSelectEvent e) {
	}

	public void beforeF7Select(BeforeF7SelectEvent e) {
	}
}
