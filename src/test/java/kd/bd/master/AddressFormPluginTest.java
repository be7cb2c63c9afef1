/*
 * Drives the address form, and the address tab of supplier and customer bills, through the Host
 * test harness. Each test seeds records with rec, opens forms through CustomerFormPluginTest.open,
 * and then acts on the FormView. It checks the model values, which controls are enabled and the
 * parameters of the forms shown. shown and child always follow the last form shown, so they belong
 * right after the click that opened it. Each test starts from Host.reset.
 */
package kd.bd.master;

import static kd.bd.master.CustomerFormPluginTest.*;
import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AddressFormPluginTest {
    @BeforeEach
    void reset() { Host.reset(); }

    /**
     * Takes the last entry of the shown-forms list. It throws when nothing was shown, and the cast
     * fails if that form was not opened with a BillShowParameter.
     */
    static BillShowParameter shown(FormView v) { return (BillShowParameter) v.getShownForms().get(v.getShownForms().size() - 1); }

    /**
     * Finds the child view by the page id of the last shown form.
     */
    static FormView child(FormView v) { return (FormView) v.getView(shown(v).getPageId()); }

    /**
     * Accepts a loaded record or a plain number, so values read from base data fields and from raw
     * id fields compare the same way. A record's pk must be a Long, or the cast fails.
     */
    static long id(Object value) { return value instanceof DynamicObject d ? (Long) d.getPkValue() : ((Number) value).longValue(); }

    /**
     * A saved supplier with a create org is the owner. The new-address button must open an ADDNEW
     * address bill whose close callback action id carries the result back to the supplier.
     */
    @Test
    void newAddressOfASupplierIsPrefilledAndReturnsIntoTheEntry() {
        Object org = rec("bos_org", "number", "O1");
        Object sup = rec("bd_supplier", "number", "S1", "createorg", org);
        Object tz = rec("bd_timezone", "name", "UTC+8");
        FormView v = open("bd_supplier", sup);
        v.clickItem("tabpageap_address", "btn_newaddress");
        BillShowParameter p = shown(v);
        assertEquals("bd_address", p.getFormId());
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        assertEquals("supplieraddress", p.getCloseCallBack().getActionId());
        FormView a = child(v);
        IDataModel m = a.getModel();
        // The supplier reference field and the raw supplier id both carry the owner, and the
        // create org is copied from the supplier.
        assertEquals(sup, id(m.getValue("supplier")));
        assertEquals(sup, id(m.getValue("supplierid")));
        assertEquals(org, id(m.getValue("createorg")));
        // The supplier flag is on and the customer flag is off. The owner and its flag are locked,
        // while the customer flag stays editable.
        assertEquals(List.of(true, false), List.of(m.getValue("issupplieradd"), m.getValue("iscustomeradd")));
        assertFalse(a.isEnabled("supplier") || a.isEnabled("issupplieradd"));
        assertTrue(a.isEnabled("iscustomeradd"));
        m.setValue("number", "A1");
        m.setValue("name", "Home");
        m.setValue("linkman", "Li");
        m.setValue("timezone", tz);
        // Saving closes the child and returns a map holding the new address id and the time zone
        // name, not its pk.
        a.click("btnsave");
        assertTrue(a.isClosed());
        Map<?, ?> back = (Map<?, ?>) a.getReturnData();
        Object addId = back.get("id");
        assertEquals("UTC+8", back.get("timezone"));
        assertEquals("Home", BusinessDataServiceHelper.loadSingle(addId, "bd_address").get("name").toString());
        IDataModel pm = v.getModel();
        // Back in the supplier, exactly one address row is added, copying the number, name and
        // linkman of the saved address.
        assertEquals(1, pm.getEntryRowCount("entry_address"));
        assertEquals(id(addId), id(pm.getValue("addid", 0)));
        assertEquals(List.of("A1", "Home", "Li"), List.of(pm.getValue("addnumber", 0), pm.getValue("addname", 0), pm.getValue("addlinkman", 0)));
    }

    @Test
    void newAddressOfAnUnsavedCustomerIsRefused() {
        // A new customer has no pk, so the click reports one error and opens no form.
        FormView v = open("bd_customer", null);
        v.clickItem("tabpageap_address", "btn_newaddress");
        assertEquals(1, v.getErrors().size());
        assertTrue(v.getShownForms().isEmpty());
    }

    @Test
    void hyperlinkEditsTheCustomersOwnAddressThoughAnotherHasItsNumber() {
        // Two customers each own an address numbered A1, and only c2's address is linked from its
        // entry, so the number alone cannot tell them apart.
        Object c1 = rec("bd_customer", "number", "C1");
        Object c2 = rec("bd_customer", "number", "C2");
        rec("bd_address", "number", "A1", "name", "c1 home", "customer", c1, "customerid", c1, "iscustomeradd", true);
        Object a2 = rec("bd_address", "number", "A1", "name", "c2 home", "customer", c2, "customerid", c2, "iscustomeradd", true);
        DynamicObject cust = BusinessDataServiceHelper.loadSingle(c2, "bd_customer");
        DynamicObject row = cust.getDynamicObjectCollection("entry_address").addNew();
        row.set("addid", a2);
        row.set("addnumber", "A1");
        BusinessDataServiceHelper.save(cust);
        FormView v = open("bd_customer", c2);
        v.entryHyperLink("entry_address", 0, "addnumber");
        BillShowParameter p = shown(v);
        // The hyperlink opens c2's own address by pk in EDIT status, with the customer id passed
        // as a string custom param.
        assertEquals(List.of(a2, OperationStatus.EDIT, c2.toString()), List.of(p.getPkId(), p.getStatus(), p.getCustomParam("customerid")));
        FormView a = child(v);
        assertFalse(a.isEnabled("customer") || a.isEnabled("iscustomeradd"));
        a.getModel().setValue("name", "c2 office");
        a.click("btnsave");
        assertTrue(a.isClosed());
        // Saving updates the existing row in place instead of appending: there is still one row,
        // with the same addid and the new name.
        assertEquals(1, v.getModel().getEntryRowCount("entry_address"));
        assertEquals(id(a2), id(v.getModel().getValue("addid", 0)));
        assertEquals("c2 office", v.getModel().getValue("addname", 0));
    }

    @Test
    void failedSaveKeepsTheFormOpenAndClosingDropsTheChangeFlag() {
        Object sup = rec("bd_supplier", "number", "S1");
        Object a = rec("bd_address", "number", "A1", "name", "n", "supplier", sup, "supplierid", sup, "issupplieradd", true);
        FormView v = open("bd_address", a);
        // An empty name makes the save fail.
        v.getModel().setValue("name", "");
        v.click("btnsave");
        // Return data is set even though the save failed, while the form stays open with one error
        // and its changes still flagged.
        assertNotNull(v.getReturnData());
        assertFalse(v.isClosed());
        assertEquals(1, v.getErrors().size());
        assertTrue(v.getModel().isDataChanged());
        // Closing the form resets the changed flag, so the check below then finds no pending
        // change.
        v.close();
        assertFalse(v.getModel().isDataChanged());
    }

    @Test
    void storedAddressesReferencedByTheirOwnerStayLocked() {
        Object sup = rec("bd_supplier", "number", "S1");
        // Three addresses of one supplier: one is set as its bill address, one is linked from a
        // linkman row, and one is referenced nowhere.
        Object bill = rec("bd_address", "number", "A1", "supplier", sup, "issupplieradd", true);
        Object linked = rec("bd_address", "number", "A2", "supplier", sup, "issupplieradd", true);
        Object free = rec("bd_address", "number", "A3", "supplier", sup, "issupplieradd", true);
        DynamicObject s = BusinessDataServiceHelper.loadSingle(sup, "bd_supplier");
        s.set("billaddress", bill);
        s.getDynamicObjectCollection("entry_linkman").addNew().set("associatedaddress", linked);
        BusinessDataServiceHelper.save(s);
        // The owner field is locked for both referenced addresses and stays editable for the free
        // one.
        assertFalse(open("bd_address", bill).isEnabled("supplier"));
        assertFalse(open("bd_address", linked).isEnabled("supplier"));
        assertTrue(open("bd_address", free).isEnabled("supplier"));

        Object cus = rec("bd_customer", "number", "C1");
        Object used = rec("bd_address", "number", "B1", "customer", cus, "iscustomeradd", true);
        // On the customer side, a linkman reference locks the owner but leaves flexpanelap
        // enabled. A delivery address keeps the owner editable and locks that panel instead.
        Object delivery = rec("bd_address", "number", "B2", "customer", cus, "iscustomeradd", true, "isdeliveryaddress", true);
        DynamicObject c = BusinessDataServiceHelper.loadSingle(cus, "bd_customer");
        c.getDynamicObjectCollection("entry_linkman").addNew().set("associatedaddress", used);
        BusinessDataServiceHelper.save(c);
        FormView u = open("bd_address", used);
        assertFalse(u.isEnabled("customer"));
        assertTrue(u.isEnabled("flexpanelap"));
        FormView d = open("bd_address", delivery);
        assertTrue(d.isEnabled("customer"));
        assertFalse(d.isEnabled("flexpanelap"));
    }

    @Test
    void divisionAndOwnerIdsFollowTheirFields() {
        Object cus = rec("bd_customer", "number", "C1");
        Object sup = rec("bd_supplier", "number", "S1");
        FormView v = open("bd_address", null);
        IDataModel m = v.getModel();
        // Setting a division code copies it into admindivisiondata and marks the phonecode control
        // as updated.
        m.setValue("admindivision", "110000");
        assertEquals("110000", m.getValue("admindivisiondata"));
        assertTrue(v.getUpdated().contains("phonecode"));
        m.setValue("customer", cus);
        m.setValue("supplier", sup);
        assertEquals(List.of(id(cus), id(sup)), List.of(id(m.getValue("customerid")), id(m.getValue("supplierid"))));
        // Clearing the owners resets both id fields to 0L, not to null.
        m.setValue("customer", null);
        m.setValue("supplier", null);
        assertEquals(List.of(0L, 0L), List.of(m.getValue("customerid"), m.getValue("supplierid")));
    }

    @Test
    void ownerPickersOfferUnapprovedRecords() {
        Object st = rec("bd_supplierstatus", "number", "ST");
        // The status id is also written straight into T_BD_SUPPLIERSTATUS, next to the record rec
        // created.
        DB.execute(DBRoute.basedata, "INSERT INTO T_BD_SUPPLIERSTATUS (FID) VALUES (?)", st);
        Object approved = rec("bd_supplier", "number", "S1", "status", "C", "supplier_status", st);
        Object saved = rec("bd_supplier", "number", "S2", "status", "A", "supplier_status", st);
        FormView v = open("bd_address", null);
        List<Object> ids = new ArrayList<>();
        v.f7("supplier").forEach(o -> ids.add(o.getPkValue()));
        // Both suppliers, one with status C and one with status A, are offered in creation order.
        assertEquals(List.of(approved, saved), ids);
        v.f7("customer");
        // The customer picker opens with show-approved turned off.
        assertFalse(v.getLastF7().isShowApproved());
    }

    @Test
    void importResolvesOwnersByNumberAndOrg() {
        Object o1 = rec("bos_org", "number", "O1");
        Object o2 = rec("bos_org", "number", "O2");
        // Two suppliers share number S1 under different orgs, so the org number in the row decides
        // which one is picked.
        rec("bd_supplier", "number", "S1", "createorg", o1);
        Object s2 = rec("bd_supplier", "number", "S1", "createorg", o2);
        Object c1 = rec("bd_customer", "number", "C1", "createorg", o1);
        // A row with isSupplier "1" names a supplier, and a row without it is resolved as a
        // customer.
        Map<String, Object> sRow = map("isSupplier", "1", "supplier", map("number", "S1", "createorg", map("number", "O2")));
        Map<String, Object> cRow = map("customer", map("number", "C1", "createorg", map("number", "O1")));
        open("bd_address", null).importData(List.of(sRow, cRow));
        // Import writes the resolved id back into the nested map and into the raw id field, and
        // sets both flags as the strings "1" and "0".
        assertEquals(List.of(s2, s2, "1", "0"), List.of(((Map<?, ?>) sRow.get("supplier")).get("id"), sRow.get("supplierid"), sRow.get("issupplieradd"), sRow.get("iscustomeradd")));
        assertEquals(List.of(c1, c1, "0", "1"), List.of(((Map<?, ?>) cRow.get("customer")).get("id"), cRow.get("customerid"), cRow.get("issupplieradd"), cRow.get("iscustomeradd")));
        FormView v = open("bd_address", null);
        // An unknown org fails the import with a message that names the org number.
        String noOrg = assertThrows(KDBizException.class, () -> v.importData(List.of(map("customer", map("number", "C1", "createorg", map("number", "O9")))))).getMessage();
        assertTrue(noOrg.contains("O9"));
        // An unknown supplier fails with a message that names both the supplier number and the org
        // number.
        String noOwner = assertThrows(KDBizException.class, () -> v.importData(List.of(map("isSupplier", "1", "supplier", map("number", "S9", "createorg", map("number", "O1")))))).getMessage();
        assertTrue(noOwner.contains("S9") && noOwner.contains("O1"));
    }
}
