/*
 * Tests the customer group standard edit form and holds the open, pk and checkLocked helpers that
 * the group test reuses. A new or copied standard takes the list's org, org1, as its create org,
 * and that field is locked on new. Stored records are editable only when they belong to org1 and
 * are not preset.
 */
package kd.bd.master;

import static kd.bd.master.list.CustomerGroupStandardListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.list.CustomerGroupStandardListPluginTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;

class GroupStandardEditPluginTest {
	/**
	 * Form id of the standard; "_list" is appended to it for the standard's own list page.
	 */
	static final String S = "bd_customergroupstandard";

	@BeforeEach
	void setUp() {
		new CustomerGroupStandardListPluginTest().setUp();
	}

	// Opens formId (pk null: a new record) as a child of the list page.
	static FormView open(FormView list, String formId, Object pk) {
		BillShowParameter p = new BillShowParameter();
		p.setFormId(formId);
		p.setPkId(pk);
		list.showForm(p);
		// The page id that showForm gives p is the key for the child view the list now holds.
		return (FormView) list.getView(p.getPageId());
	}

	static long pk(FormView v, String key) { return ((DynamicObject) v.getModel().getValue(key)).getLong("id"); }

	// From a list of org1: preset and org2 records have the keys disabled, org1's own not.
	static void checkLocked(FormView list, String formId, String... keys) {
		FormView own = open(list, formId, rec(formId, "createorg", org1));
		FormView preset = open(list, formId, rec(formId, "createorg", org1, "ispreset", true));
		FormView other = open(list, formId, rec(formId, "createorg", org2));
		for (String key : keys) {
			// The three flags are concatenated in the order own, preset, other, so only the org1
			// record that is not preset may stay enabled.
			assertEquals("truefalsefalse", "" + own.isEnabled(key) + preset.isEnabled(key) + other.isEnabled(key));
		}
	}

	@Test
	void newTakesListOrgLocked() {
		FormView v = open(list(S + "_list", false), S, null);
		assertEquals(org1, pk(v, "createorg"));
		assertFalse(v.isEnabled("createorg"));
	}

	@Test
	void storedStandardIsLockedUnlessOwn() {
		checkLocked(list(S + "_list", false), S, "button_save", "number", "name", "description");
	}

	@Test
	void copyTakesListOrgUnchanged() {
		// The source record belongs to org2, but the copy takes the list's org1 and gets id 0 with
		// no data-changed flag.
		FormView v = open(list(S + "_list", false), S, rec(S, "createorg", org2));
		v.getModel().setValue("name", "n");
		v.invokeOperation("copy");
		assertEquals(org1, pk(v, "createorg"));
		assertEquals(0L, v.getModel().getDataEntity().getLong("id"));
		assertFalse(v.getModel().isDataChanged());
	}
}
