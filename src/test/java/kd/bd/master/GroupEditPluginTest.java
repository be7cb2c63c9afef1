/*
 * Tests the customer group edit form as a child of a customer list page. The tests cover the
 * standard and create org a new or copied group takes from the list, the full name and list
 * refresh flag on save, the new-permission check, locking of stored groups, the parent F7 filter
 * and the unsaved-changes prompt. Each test runs the list test's setup, stores one standard and
 * opens the list. The open, pk and checkLocked helpers are shared with the standard test.
 */
package kd.bd.master;

import static kd.bd.master.GroupStandardEditPluginTest.*;
import static kd.bd.master.list.CustomerGroupStandardListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.list.CustomerGroupStandardListPluginTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class GroupEditPluginTest {
	static final String G = "bd_customergroup";
	/**
	 * Id of the standard stored in setUp. Groups opened from the customer list expect it as their
	 * default standard.
	 */
	long std;
	/**
	 * Customer list page that every group form in these tests is opened under.
	 */
	FormView list;

	@BeforeEach
	void setUp() {
		// Runs the list test's setup on a throwaway instance only for its side effects, before
		// this class adds its own records.
		new CustomerGroupStandardListPluginTest().setUp();
		std = rec(S, "name", "s1");
		list = list("bd_customer_list", false);
	}

	/**
	 * Page-cache values are strings, which is why the assertions compare against "" + id.
	 */
	static String cache(FormView v, String key) { return v.getService(IPageCache.class).get(key); }

	@Test
	void newAndCopyTakeListStandardAndOrg() {
		FormView v = open(list, G, null);
		assertEquals(List.of(std, org1), List.of(pk(v, "standard"), pk(v, "createorg")));
		// The same defaults are also written into the page cache as strings, under "standard" and
		// "createOrg".
		assertEquals(List.of("" + std, "" + org1), List.of(cache(v, "standard"), cache(v, "createOrg")));
		v.getModel().setValue("name", "n");
		// Copying after an edit keeps the list's standard and clears the data-changed flag, so the
		// copy does not count as an unsaved edit.
		v.invokeOperation("copy");
		assertEquals(std, pk(v, "standard"));
		assertFalse(v.getModel().isDataChanged());
		// When the group opens from the standard's own list (S + "_list"), the standard stored
		// with this fixed id becomes the default instead of std.
		long dflt = rec(S, "id", 712984405228187648L);
		assertEquals(dflt, pk(open(list(S + "_list", false), G, null), "standard"));
	}

	@Test
	void saveBuildsFullNameEvictsParentAndFlagsList() {
		long parent = rec(G, "fullname", "Metals");
		// Loads the parent into the cache first, so the later isCached check shows that saving the
		// child evicted it.
		BusinessDataServiceHelper.loadSingleFromCache(parent, G);
		FormView v = open(list, G, null);
		v.getModel().setValue("name", "Steel");
		v.getModel().setValue("parent", parent);
		v.click("btnsave");
		Object pk = v.getModel().getDataEntity().getPkValue();
		// The full name is the parent's full name, a dot and the name: "Metals" + "." + "Steel"
		// gives "Metals.Steel".
		assertEquals("Metals.Steel", BusinessDataServiceHelper.loadSingle(pk, G).get("fullname"));
		assertFalse(DataEntityCacheManager.isCached(G, parent));
		// The save sets the list page's flag to "1".
		assertEquals("1", cache(list, "listdatachanged"));
		v.getModel().setValue("name", "Top");
		v.getModel().setValue("parent", null);
		// Without a parent the full name is the bare name. Save and new then leaves an unsaved
		// entity whose id is 0.
		v.click("btnsaveandnew");
		assertEquals("Top", BusinessDataServiceHelper.loadSingle(pk, G).get("fullname"));
		assertEquals(0L, v.getModel().getDataEntity().getLong("id"));
		// Opening another group from the list resets the list's flag to "0".
		open(list, G, parent);
		assertEquals("0", cache(list, "listdatachanged"));
	}

	@Test
	void newNeedsNewPermissionInListOrg() {
		FormView v = open(list, G, null);
		assertFalse(v.invokeOperation("new").isSuccess());
		assertEquals(List.of("该用户在当前业务组织下没有新增权限"), v.getTips());
		// After this grant in org1, new succeeds and adds no tip, so the count stays at one.
		PermissionServiceHelper.grant(1, org1, "bd", G, "47156aff000000ac");
		assertTrue(v.invokeOperation("new").isSuccess());
		assertEquals(1, v.getTips().size());
		// Opened without a list page: the user's current organization is checked.
		BillShowParameter p = new BillShowParameter();
		p.setFormId(G);
		p.setAppId("bd");
		assertTrue(Host.open(p).invokeOperation("new").isSuccess());
	}

	@Test
	void storedGroupIsLockedUnlessOwn() {
		checkLocked(list, G, "btnsave", "btnsaveandnew", "number", "name", "description", "parent");
	}

	@Test
	void parentF7OffersSameStandardOfGroupOrgs() {
		// Only g1 and g2 match. The third group has another standard and the fourth a create org
		// outside the list's orgs.
		long g1 = rec(G, "standard", std, "createorg", org1);
		long g2 = rec(G, "standard", std, "createorg", org2);
		rec(G, "standard", rec(S, "name", "s2"), "createorg", org1);
		rec(G, "standard", std, "createorg", rec("bos_org", "number", "o3"));
		list.changeFilter("createorg", org2);
		FormView v = open(list, G, null);
		assertEquals(List.of(g1, g2), v.f7("parent").stream().map(o -> o.getLong("id")).sorted().toList());
		// The F7 carries the standard as a long and the list's current filter org, org2, as a
		// string.
		assertEquals(std, v.getLastF7().getCustomParam("groupStandard"));
		assertEquals("" + org2, v.getLastF7().getCustomParam("useOrg"));
	}

	@Test
	void closeAsksForUnsavedChanges() {
		FormView v = open(list, G, rec(G, "name", "a"));
		v.getModel().setValue("name", "b");
		v.close();
		// With an unsaved edit, close leaves the form open and shows one confirm.
		assertEquals(List.of(false, 1), List.of(v.isClosed(), v.getConfirms().size()));
		// Copy clears the data-changed flag, so the second close goes through.
		v.invokeOperation("copy");
		v.close();
		assertTrue(v.isClosed());
	}
}
