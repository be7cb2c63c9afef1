/*
 * Exercises the customer bill form: the partner switch, links driven by business function, saving
 * group standards, the scope of each picker, and importing linkman addresses. It also defines open
 * and map, which other test classes import statically. Each test starts from a reset host that
 * holds org O1 with id 1L.
 */
package kd.bd.master;

import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class CustomerFormPluginTest {
    @BeforeEach
    void reset() {
        Host.reset();
        // Org 1L is the create org given to the customers and groups below; saving standards is
        // refused for a customer created by any other org.
        rec("bos_org", "id", 1L, "number", "O1");
    }

    /**
     * Opens a bill form by pk; a null pk opens a new, unsaved record.
     */
    static FormView open(String form, Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(form);
        p.setPkId(pk);
        return Host.open(p);
    }

    /**
     * Reduces picker results to their pks, so lists compare by id.
     */
    static List<Object> ids(List<DynamicObject> offered) { return offered.stream().map(DynamicObject::getPkValue).toList(); }

    /**
     * Builds a mutable map from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void partnerFieldsetFollowsTheSwitch() {
        FormView v = open("bd_customer", null);
        // Without the parameter record, the partner field is visible but disabled.
        assertFalse(v.isEnabled("bizpartner"));
        assertTrue(v.isVisible("bizpartner"));
        // The form is reopened after enablepartner is set; the field is then enabled but not
        // mandatory.
        rec("bd_basedataparam", "enablepartner", true);
        v = open("bd_customer", null);
        assertTrue(v.isEnabled("bizpartner"));
        assertFalse(((BasedataEdit) v.getControl("bizpartner")).isMustInput());
    }

    @Test
    void businessFunctionsEnableAndClearTheLinks() {
        Object other = rec("bd_customer", "number", "C0");
        // Function 3 enables the invoice and deliver links and disables the payment link.
        FormView v = open("bd_customer", rec("bd_customer", "number", "C1", "bizfunction", "3"));
        assertTrue(v.isEnabled("invoicecustomerid") && v.isEnabled("delivercustomerid"));
        assertFalse(v.isEnabled("paymentcustomerid"));
        IDataModel m = v.getModel();
        m.setValue("paymentcustomerid", other);
        m.setValue("invoicecustomerid", other);
        // Switching to "2,4" disables invoice and deliver but keeps their values, and it enables
        // payment while clearing its value.
        m.setValue("bizfunction", "2,4");
        assertFalse(v.isEnabled("invoicecustomerid") || v.isEnabled("delivercustomerid"));
        assertNotNull(m.getValue("invoicecustomerid"));
        assertTrue(v.isEnabled("paymentcustomerid"));
        assertNull(m.getValue("paymentcustomerid"));
        // With no function at all, every link is enabled and the invoice link set earlier is
        // cleared.
        m.setValue("bizfunction", null);
        assertTrue(v.isEnabled("invoicecustomerid") && v.isEnabled("delivercustomerid"));
        assertNull(m.getValue("invoicecustomerid"));
        // A new customer starts with the invoice link disabled.
        assertFalse(open("bd_customer", null).isEnabled("invoicecustomerid"));
        v.getUpdated().clear();
        // Selecting the invoice tab refreshes the three link fields in this order.
        v.selectTab("tabpageap_inv");
        assertEquals(List.of("invoicecustomerid", "paymentcustomerid", "delivercustomerid"), v.getUpdated());
    }

    @Test
    void saveStandardStoresReloadsAndReopens() {
        FormView v = open("bd_customer", null);
        // The first two clicks are refused with a tip: first for an unsaved customer, then for one
        // created by org O2 rather than O1.
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("请先保存客户。"), v.getTips());
        v = open("bd_customer", rec("bd_customer", "number", "C2", "createorg", rec("bos_org", "number", "O2")));
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("当前组织不是数据的创建组织，不能维护分类标准。"), v.getTips());

        Object std = rec("bd_customergroupstandard", "number", "S1");
        Object g1 = rec("bd_customergroup", "number", "G1", "standard", std, "createorg", 1L);
        Object g2 = rec("bd_customergroup", "number", "G2", "standard", std, "createorg", 1L);
        Object cust = rec("bd_customer", "number", "C3", "createorg", 1L);
        v = open("bd_customer", cust);
        IDataModel m = v.getModel();
        m.createNewEntryRow("entry_groupstandard");
        m.setValue("standardid", std, 0);
        m.setValue("groupid", g1, 0);
        // A successful save reports success, clears the changed flag and locks the standard cell
        // of the saved row.
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("分类标准保存成功。"), v.getSuccesses());
        assertFalse(m.isDataChanged() || v.isEnabled(0, "standardid"));
        // Changing the row's group and saving again replaces the entry: after reopening there is
        // still one row, now with G2.
        m.setValue("groupid", g2, 0);
        v.clickItem("tabpageap", "btn_savestandard");
        m = open("bd_customer", cust).getModel();
        assertEquals(1, m.getEntryRowCount("entry_groupstandard"));
        assertEquals(g2, ((DynamicObject) m.getValue("groupid", 0)).getPkValue());
    }

    @Test
    void f7sAreScopedToTheCustomer() {
        Object cust = rec("bd_customer", "number", "C4", "createorg", 1L);
        Object std = rec("bd_customergroupstandard", "number", "S1");
        Object std3 = rec("bd_customergroupstandard", "number", "S3");
        Object g1 = rec("bd_customergroup", "number", "G1", "standard", std, "createorg", 1L);
        rec("bd_customergroup", "number", "G2", "standard", std3, "createorg", 1L);
        rec("bd_customergroup", "number", "G3", "standard", std, "createorg", rec("bos_org", "number", "O9"));
        Object a1 = rec("bd_address", "number", "A1", "customerid", cust, "invalid", "0");
        rec("bd_address", "number", "A2", "customerid", cust, "invalid", "1");
        rec("bd_address", "number", "A3", "supplierid", cust, "invalid", "0");
        FormView v = open("bd_customer", cust);
        // The salesperson picker receives isShowPartner set to false.
        v.f7("salerid");
        assertEquals(false, v.getLastF7().getCustomParam("isShowPartner"));
        // The standard picker offers both S1 and S3.
        assertEquals(List.of(std, std3), ids(v.f7("standardid")));
        v.getModel().createNewEntryRow("entry_groupstandard");
        // Before the row has a standard, the group picker opens nothing and returns null.
        assertNull(v.f7("groupid"));
        v.getModel().setValue("standardid", std, 0);
        // With S1 chosen, only G1 remains, because G2 belongs to S3 and G3 to another org.
        assertEquals(List.of(g1), ids(v.f7("groupid")));
        // Only A1 qualifies: A2 is marked invalid, and A3 is tied to the customer only through
        // supplierid.
        assertEquals(List.of(a1), ids(v.f7("associatedaddress")));
    }

    @Test
    void importResolvesLinkmanAddresses() {
        Object cust = rec("bd_customer", "number", "C5", "createorg", 1L);
        Object a1 = rec("bd_address", "number", "A1", "customerid", cust);
        // Two separate maps with equal content, so each can be checked on its own for the id
        // written back into it.
        Map<String, Object> byId = map("number", "A1"), byNumber = map("number", "A1");
        var rows = new ArrayList<Map<String, Object>>();
        // Row 0 names the customer by id, and its second linkman points at an unknown address
        // number AX.
        rows.add(map("id", cust, "entry_linkman", List.of(map("associatedaddress", byId), map("associatedaddress", map("number", "AX")))));
        // Row 1 names the customer by number and create org.
        rows.add(map("number", "C5", "createorg", map("number", "O1"), "entry_linkman", List.of(map("associatedaddress", byNumber))));
        // Each case adds one row: no org, an empty org number, unknown org OX, and unknown
        // customer CX. In every case the first linkman is empty and the second names A1, so only
        // the owner lookup can fail.
        String[][] cases = { { "C5" }, { "C5", "" }, { "C5", "OX" }, { "CX", "O1" } };
        for (String[] c : cases) {
            rows.add(map("number", c[0], "createorg", c.length > 1 ? map("number", c[1]) : null,
                    "entry_linkman", List.of(map(), map("associatedaddress", map("number", "A1")))));
        }
        InitImportDataEventArgs e = open("bd_customer", null).importData(rows);
        // The known number resolves to A1's id in both maps.
        assertEquals(List.of(a1, a1), List.of(byId.get("id"), byNumber.get("id")));
        // Cancel messages are read by row index and then linkman index; row 0, index 1 is the AX
        // linkman.
        assertEquals(List.of("输入的关联地址信息不存在。"), e.getCancelMessages(0, 1));
        assertTrue(e.getCancelMessages(0, 0).isEmpty() && e.getCancelMessages(1, 0).isEmpty());
        String[] msgs = { "请录入客户内码或者录入客户编码和客户创建组织。", "请录入客户创建组织编码。", "客户创建组织不存在。", "客户数据不存在。" };
        // Rows 2 to 5 fail on their A1 linkman, each with the owner message that matches its case,
        // in order.
        for (int r = 0; r < msgs.length; r++) assertEquals(List.of(msgs[r]), e.getCancelMessages(r + 2, 1));
    }
}
