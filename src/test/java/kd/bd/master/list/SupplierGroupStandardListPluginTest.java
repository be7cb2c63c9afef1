/*
 * Repeats the group-standard list checks on the supplier list, using the helpers, orgs and setUp
 * of CustomerGroupStandardListPluginTest through its static import. Here lookup mode is checked
 * with the org filter cleared, and the hyperlink must still be allowed. The org F7 must add
 * exactly one filter, which admits o1 but not o2, and no custom params.
 */
package kd.bd.master.list;

import static kd.bd.master.list.CustomerGroupStandardListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class SupplierGroupStandardListPluginTest {
	static final String LIST = "bd_suppliergroupstandard_list";

	@BeforeEach
	void setUp() {
		// setUp is an instance method, so a throwaway instance runs it. It stores the static org1
		// and org2 that are read here.
		new CustomerGroupStandardListPluginTest().setUp();
	}

	@Test
	void operationsNeedTheirPermissionItem() {
		checkOperations(list(LIST, false), "bd_suppliergroupstandard");
	}

	@Test
	void hyperlinkNeedsModifyItemAndOrg() {
		long std = rec("bd_suppliergroupstandard", "number", "s1");
		FormView v = list(LIST, false);
		assertFalse(v.listHyperLink(std, "number"));
		assertEquals(List.of("该用户在当前业务组织下没有修改权限。"), v.getTips());
		PermissionServiceHelper.grant(1, org1, "bd", "bd_suppliergroupstandard", "4715a0df000000ac");
		assertTrue(v.listHyperLink(std, "number"));
		v.changeFilter("createorg", null);
		assertFalse(v.listHyperLink(std, "number"));
		assertEquals(List.of(BLANK), v.getErrors());
		FormView lookUp = list(LIST, true);
		lookUp.changeFilter("createorg", null);
		assertTrue(lookUp.listHyperLink(std, "number"));
	}

	@Test
	void orgF7OffersOrgSetOnly() {
		PermissionServiceHelper.grant(1, org1, "bd", "bd_supplier", "4715a0df000000ac");
		BeforeFilterF7SelectEvent e = list(LIST, false).filterF7("createorg", "bos_org");
		assertEquals(1, e.getQfilters().size());
		// The single filter is tested directly on loaded orgs. o1, which holds the supplier item,
		// passes; o2 does not.
		assertTrue(e.getQfilters().get(0).test(BusinessDataServiceHelper.loadSingle(org1, "bos_org")));
		assertFalse(e.getQfilters().get(0).test(BusinessDataServiceHelper.loadSingle(org2, "bos_org")));
		assertTrue(e.getCustomParams().isEmpty());
	}
}
