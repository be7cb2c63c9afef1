/*
 * Tests the supplier form: the business partner field controlled by a base data switch, business
 * functions that enable the invoice, receiving and delivery supplier fields, bank account types,
 * saving group standards, F7 scoping, and import resolving addresses. setUp stores org id 1 with
 * number "O1", which the records and import rows refer to. open, map and ids come from the
 * customer form test, and rec from the group standard list test.
 */
package kd.bd.master;

import static kd.bd.master.CustomerFormPluginTest.*;
import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class SupplierFormPluginTest {
    @BeforeEach
    void reset() {
        Host.reset();
        // The fixed id 1 and number "O1" let records use createorg 1L and let import rows name the
        // org by number.
        rec("bos_org", "id", 1L, "number", "O1");
    }

    @Test
    void partnerVisibilityFollowsTheSwitch() {
        FormView v = open("bd_supplier", null);
        assertFalse(v.isVisible("bizpartner"));
        // With the switch off the field is hidden and disabled.
        assertFalse(v.isEnabled("bizpartner"));
        rec("bd_basedataparam", "enablepartner", true);
        // A new view is opened after the switch is stored. The field is then shown and enabled but
        // not mandatory.
        v = open("bd_supplier", null);
        assertTrue(v.isVisible("bizpartner") && v.isEnabled("bizpartner"));
        assertFalse(((BasedataEdit) v.getControl("bizpartner")).isMustInput());
    }

    @Test
    void businessFunctionsAndTabs() {
        Object other = rec("bd_supplier", "number", "S0");
        // Function "2" disables the invoice supplier and enables receiving and delivery.
        FormView v = open("bd_supplier", rec("bd_supplier", "number", "S1", "bizfunction", "2"));
        assertFalse(v.isEnabled("invoicesupplierid"));
        assertTrue(v.isEnabled("receivingsupplierid") && v.isEnabled("deliversupplierid"));
        IDataModel m = v.getModel();
        m.setValue("invoicesupplierid", other);
        // The comma list "3,4" enables the invoice supplier, clears its value and disables the
        // other two.
        m.setValue("bizfunction", "3,4");
        assertTrue(v.isEnabled("invoicesupplierid"));
        assertNull(m.getValue("invoicesupplierid"));
        assertFalse(v.isEnabled("receivingsupplierid") || v.isEnabled("deliversupplierid"));
        v.getUpdated().clear();
        v.selectTab("tabpageap_biz");
        // Selecting the business tab refreshes the three fields in this order, so the list is
        // cleared first.
        assertEquals(List.of("invoicesupplierid", "receivingsupplierid", "deliversupplierid"), v.getUpdated());
    }

    @Test
    void saveStandardAndBankAccountTypes() {
        FormView v = open("bd_supplier", null);
        // No bank account types are stored yet, so the combo is empty.
        assertTrue(((ComboEdit) v.getControl("bankaccounttype")).getComboItems().isEmpty());
        // An unsaved supplier refuses to save standards, with a single tip.
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("\u8bf7\u5148\u4fdd\u5b58\u4f9b\u5e94\u5546\u3002"), v.getTips());
        rec("bd_bankaccounttype", "number", "01", "name", "basic");
        Object std = rec("bd_suppliergroupstandard", "number", "S1");
        Object g1 = rec("bd_suppliergroup", "number", "G1", "standard", std, "createorg", 1L);
        Object sup = rec("bd_supplier", "number", "S2", "createorg", 1L);
        v = open("bd_supplier", sup);
        // Combo items take the type's number as their value.
        assertEquals("01", ((ComboEdit) v.getControl("bankaccounttype")).getComboItems().get(0).getValue());
        v.getModel().createNewEntryRow("entry_groupstandard");
        v.getModel().setValue("standardid", std, 0);
        v.getModel().setValue("groupid", g1, 0);
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("\u5206\u7c7b\u6807\u51c6\u4fdd\u5b58\u6210\u529f\u3002"), v.getSuccesses());
        // The saved group survives a reopen.
        assertEquals(g1, ((DynamicObject) open("bd_supplier", sup).getModel().getValue("groupid", 0)).getPkValue());
    }

    @Test
    void f7sAreScopedToTheSupplier() {
        Object sup = rec("bd_supplier", "number", "S3");
        Object std = rec("bd_suppliergroupstandard", "number", "S1");
        rec("bd_customergroupstandard", "number", "S2");
        // Only A1 is offered: A2 is invalid and A3 is linked through customerid.
        Object a1 = rec("bd_address", "number", "A1", "supplierid", sup, "invalid", "0");
        rec("bd_address", "number", "A2", "supplierid", sup, "invalid", "1");
        rec("bd_address", "number", "A3", "customerid", sup, "invalid", "0");
        FormView v = open("bd_supplier", sup);
        assertEquals(List.of(a1), ids(v.f7("billaddress")));
        assertEquals(List.of(a1), ids(v.f7("associatedaddress")));
        // Only supplier group standards are offered, not the customer standard.
        assertEquals(List.of(std), ids(v.f7("standardid")));
        v.f7("purchaserid");
        // The purchaser F7 is told not to show partners.
        assertEquals(false, v.getLastF7().getCustomParam("isShowPartner"));
    }

    @Test
    void importResolvesBillAndLinkmanAddresses() {
        Object sup = rec("bd_supplier", "number", "S4", "createorg", 1L);
        Object a1 = rec("bd_address", "number", "A1", "supplierid", sup);
        // bill and linked stay the same map objects, so the test can read the "id" that import
        // writes into them.
        Map<String, Object> bill = map("number", "A1"), linked = map("number", "A1");
        var rows = new ArrayList<>(List.of(
            map("id", sup, "billaddress", bill),
            map("id", sup, "billaddress", map("number", "AX"), "entry_linkman", List.of(map("associatedaddress", map("number", "AX")))),
            map("createorg", map("number", "O1"), "entry_linkman", List.of(map("associatedaddress", map("number", "A1")))),
            map("number", "S4", "createorg", map("number", "O1"), "entry_linkman", List.of(map(), map("associatedaddress", linked)))));
        // Row 0 resolves A1 by id. Row 1 names an unknown address. Row 2 has an org but no
        // supplier number or id. Row 3 is found by number and org; its empty first linkman row is
        // skipped and its second is resolved.
        InitImportDataEventArgs e = open("bd_supplier", null).importData(rows);
        assertEquals(a1, bill.get("id"));
        assertEquals(List.of("\u8f93\u5165\u7684\u5f00\u7968\u5730\u5740\u4fe1\u606f\u4e0d\u5b58\u5728\u3002"), e.getCancelMessages().get(1));
        assertEquals(List.of("\u8bf7\u5f55\u5165\u4f9b\u5e94\u5546\u5185\u7801\u6216\u8005\u5f55\u5165\u4f9b\u5e94\u5546\u7f16\u7801\u548c\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u3002"), e.getCancelMessages(2, 0));
        // Only rows 1 and 2 are cancelled. Row 2's message sits under row 2 and entry 0.
        assertEquals(Set.of(1, 2), e.getCancelMessages().keySet());
        assertEquals(a1, linked.get("id"));
    }
}
