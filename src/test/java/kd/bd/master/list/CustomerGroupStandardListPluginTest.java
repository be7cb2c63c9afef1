/*
 * Tests the customer group-standard list and holds helpers that the other list tests reuse. rec
 * saves a record from name/value pairs and returns its id, and list opens a list form through
 * Host. setUp resets the host, saves org o1 and its child o2, and makes o1 the request org.
 * checkOperations runs every operation twice on a list. The first pass collects one permission tip
 * per operation and grants each item after its tip. The second pass, with a row selected, checks
 * which operations carry createOrg in their option.
 */
package kd.bd.master.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.*;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CustomerGroupStandardListPluginTest {
	/**
	 * The order matters: checkOperations treats indexes 0-4 as operations with their own item and
	 * name, 5-7 as export and 8-10 as import.
	 */
	static final String[] OPS = { "new", "copy", "delete", "disable", "enable", "exportlist", "exportlist_expt",
			"exportlistbyselectfields", "importdata", "importdetails", "importtemplatelist" };
	/**
	 * These are the items granted for OPS[0] to OPS[4], taken by index after split. The first two
	 * are equal, so new and copy are granted the same item.
	 */
	static final String ITEMS = "47156aff000000ac 47156aff000000ac 4715e1f1000000ac 47160c2b000000ac 4730fc5d000000ac";
	/**
	 * This is the error expected when an operation or hyperlink runs with the create-org filter
	 * empty.
	 */
	static final String BLANK = "当前业务组织为空，不允许操作。";
	/**
	 * These are public static because SupplierGroupStandardListPluginTest runs setUp on its own
	 * throwaway instance and then reads the ids from here.
	 */
	public static long org1, org2;

	@BeforeEach
	public void setUp() {
		Host.reset();
		org1 = rec("bos_org", "number", "o1");
		org2 = rec("bos_org", "number", "o2", "parent", org1);
		RequestContext.get().setOrgId(org1);
	}

	public static long rec(String entity, Object... kv) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		// Entities without cached metadata get a bare MainEntityType, so rec can store records
		// under any entity name.
		DynamicObject o = new DynamicObject(type != null ? type : new MainEntityType(entity, null, null));
		// kv alternates property name and value. An odd length throws
		// ArrayIndexOutOfBoundsException at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			o.set((String) kv[i], kv[i + 1]);
		}
		return (Long) BusinessDataServiceHelper.save(o)[0];
	}

	public static FormView list(String formId, boolean lookUp) {
		ListShowParameter p = new ListShowParameter();
		p.setFormId(formId);
		p.setAppId("bd");
		p.setLookUp(lookUp);
		return Host.open(p);
	}

	static void checkOperations(FormView v, String entity) {
		// The filter is set to o2, which holds no permission yet, so each operation in the first
		// loop fails with a tip.
		v.changeFilter("createorg", BusinessDataServiceHelper.loadSingle(org2, "bos_org"));
		v.changeFilter("number", "x");
		for (String op : OPS) {
			v.invokeOperation(op);
		}
		for (int i = 0; i < OPS.length; i++) {
			// Indexes 0-4 name the operation itself, 5-7 name export (引出) and 8-10 name import
			// (引入). For example, i = 6 is exportlist_expt: it expects the export tip and then
			// grants 4730fc9f000004ae.
			String name = i < 5 ? OPS[i] : i < 8 ? "引出" : "引入";
			assertEquals("该用户在当前业务组织下没有" + name + "权限。", v.getTips().get(i));
			PermissionServiceHelper.grant(1, org2, "bd", entity, i < 5 ? ITEMS.split(" ")[i] : i < 8 ? "4730fc9f000004ae" : "4730fc9f000003ae");
		}
		// With every item granted and a row selected, only delete, disable and enable are expected
		// to put createOrg = org2 in their option. The others must leave it unset.
		v.selectRows(rec(entity, "number", "s1"));
		for (String op : OPS) {
			v.invokeOperation(op);
			assertEquals(List.of("delete", "disable", "enable").contains(op) ? "" + org2 : null,
					v.getLastOperation().getOption().getVariableValue("createOrg"));
		}
		// The second loop added no tips, which shows all eleven grants took effect.
		assertEquals(OPS.length, v.getTips().size());
	}

	@Test
	void operationsNeedTheirPermissionItem() {
		checkOperations(list("bd_customergroupstandard_list", false), "bd_customergroupstandard");
	}

	@Test
	void hyperlinkNeedsModifyItemAndOrgButNotInLookup() {
		long std = rec("bd_customergroupstandard", "number", "s1");
		FormView v = list("bd_customergroupstandard_list", false);
		// The request org o1 has no modify item yet, so the hyperlink is refused with the
		// missing-modify tip.
		assertFalse(v.listHyperLink(std, "number"));
		assertEquals(List.of("该用户在当前业务组织下没有修改权限。"), v.getTips());
		PermissionServiceHelper.grant(1, org1, "bd", "bd_customergroupstandard", "4715a0df000000ac");
		assertTrue(v.listHyperLink(std, "number"));
		v.invokeOperation("save");
		// After the filter is cleared, the second save and the next hyperlink each raise the
		// blank-org error, which gives two entries.
		v.changeFilter("createorg", null);
		v.invokeOperation("save");
		assertFalse(v.listHyperLink(std, "number"));
		assertEquals(List.of(BLANK, BLANK), v.getErrors());
		// o2 becomes the request org with nothing granted to it. In lookup mode, no operation or
		// hyperlink is expected to be refused.
		RequestContext.get().setOrgId(org2);
		FormView lookUp = list("bd_customergroupstandard_list", true);
		for (String op : OPS) {
			lookUp.invokeOperation(op);
		}
		assertTrue(lookUp.listHyperLink(std, "number"));
		assertTrue(lookUp.getTips().isEmpty() && lookUp.getErrors().isEmpty());
	}

	@Test
	void orgF7OffersOrgSetWithControlView() {
		// Only o2 is granted an item on bd_customer, so the createorg F7 should admit just o2. The
		// control view's tree type and number are passed as custom params.
		PermissionServiceHelper.grant(1, org2, "bd", "bd_customer", "4715a0df000000ac");
		rec("bd_ctrlview", "entity", "bd_customer", "treetype", "01", "number", "v1");
		FormView v = list("bd_customergroupstandard_list", false);
		BeforeFilterF7SelectEvent e = v.filterF7("createorg", "bos_org");
		// Loading bos_org with the event's QFilters turns them into the list of org ids they
		// admit.
		DynamicObject[] offered = BusinessDataServiceHelper.load("bos_org", "id", e.getQfilters().toArray(new QFilter[0]));
		assertEquals(List.of(org2), List.of(offered).stream().map(o -> o.getLong("id")).toList());
		assertEquals(Map.of("orgFuncId", "01", "orgViewSchemeNumber", "v1"), e.getCustomParams());
	}
}
