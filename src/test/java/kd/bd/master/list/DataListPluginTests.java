/*
 * Holds the tests shared by the customer and supplier lists. Each subclass names its entity, the
 * contrasting entity, and the texts it expects. reset clears the host and saves orgs with ids 1
 * and 2. rec saves records of entity() that point at one of these orgs and have a type. Each test
 * opens entity()_list, selects rows, clicks toolbar items, and reads tips, errors, successes,
 * shown forms or exported rows back from the FormView.
 */
package kd.bd.master.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The rules both master-data lists share (CustomerDataListPluginTest, SupplierDataListPluginTest). */
abstract class DataListPluginTests {
    /**
     * NONE means nothing is selected. MIXED means the selected rows have different create orgs.
     * OTHER means the create org differs from the business org.
     */
    static final String NONE = "请选择要执行的数据。", MIXED = "所选数据的创建组织必须保持一致。", OTHER = "所选数据的创建组织和业务组织必须保持一致。";

    abstract String entity();

    abstract String other();

    abstract String individualTip();

    abstract String partnerDone();

    @BeforeEach
    void reset() {
        Host.reset();
        // The orgs are saved with fixed ids 1 and 2 so that rec and changeFilter can refer to them
        // by number.
        CustomerGroupStandardListPluginTest.rec("bos_org", "id", 1L);
        CustomerGroupStandardListPluginTest.rec("bos_org", "id", 2L);
    }

    /**
     * Type "1" is used for ordinary records. "4" is the type the individuation test adds to get
     * the individual tip.
     */
    long rec(long org, String type) { return CustomerGroupStandardListPluginTest.rec(entity(), "createorg", org, "type", type); }

    FormView list() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(entity() + "_list");
        return Host.open(p);
    }

    @Test
    void batchGroupChecksTheOrgsThenOpensTheGroupTree() {
        // a and c are in org 1 and b is in org 2. s is the only standard saved, so it becomes the
        // default standard.
        long a = rec(1, "1"), b = rec(2, "1"), c = rec(1, "1"), s = CustomerGroupStandardListPluginTest.rec(entity() + "groupstandard", "name", "A");
        FormView v = list();
        v.clickItem("btn_batchgroup");
        v.selectRows(a, b);
        v.clickItem("btn_batchgroup");
        v.selectRows(b);
        v.clickItem("btn_batchgroup");
        // The three refusals come in order. An empty selection gives NONE. a with b gives MIXED. b
        // alone, while the business org is still 1, gives OTHER.
        assertEquals(List.of(NONE, MIXED, OTHER), v.getTips());
        assertTrue(v.getShownForms().isEmpty());
        // a and c share org 1 and match the business org, so the group tree opens. After the
        // filter moves to org 2, b alone opens a second tree, and no tip is added.
        v.selectRows(a, c);
        v.clickItem("btn_batchgroup");
        v.changeFilter("createorg", 2L);
        v.selectRows(b);
        v.clickItem("btn_batchgroup");
        assertEquals(3, v.getTips().size());
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals("bd_grouptree", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        // dataIds follow the selection order, createOrg is the org id as text, and standard is the
        // default standard's id as text.
        assertEquals(Map.of("entity", entity(), "dataIds", List.of(a, c), "createOrg", "1", "standard", "" + s), p.getCustomParams());
        assertEquals(List.of(b), v.getShownForms().get(1).getCustomParam("dataIds"));
        assertEquals("2", v.getShownForms().get(1).getCustomParam("createOrg"));
    }

    @Test
    void batchUpdateOpensTheFieldUpdateForm() {
        long a = rec(1, "1");
        FormView v = list();
        v.selectRows(a);
        v.clickItem("bar_batchupdate");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals(entity(), p.getCustomParam("entity"));
        assertEquals(List.of(a), p.getCustomParam("dataIds"));
    }

    @Test
    void changePartnerAfterTheOperationSetsThePickedPartner() {
        long a = rec(1, "1"), b = rec(1, "1"), c = rec(2, "1"), partner = CustomerGroupStandardListPluginTest.rec("bd_bizpartner", "name", "P");
        FormView v = list();
        v.selectRows(a, b);
        v.clickItem("bar_changebizpartner");
        ListShowParameter lp = (ListShowParameter) v.getShownForms().get(0);
        assertEquals("bd_bizpartner", lp.getBillFormId());
        // Delivering the pick as the partner list's close result sets bizpartner on both selected
        // rows and reports the success text once.
        v.deliver(lp, pick(partner));
        assertEquals(List.of(partnerDone()), v.getSuccesses());
        for (long id : new long[] { a, b }) {
            assertEquals(partner, BusinessDataServiceHelper.loadSingle(id, entity()).getLong("bizpartner"));
        }
        v.selectRows(c);
        // The id partner + 99 matches no saved partner, so the change fails with the "partner does
        // not exist" error and c keeps 0.
        v.deliver(lp, pick(partner + 99));
        assertEquals(List.of("商务伙伴不存在。"), v.getErrors());
        assertEquals(0L, BusinessDataServiceHelper.loadSingle(c, entity()).getLong("bizpartner"));
        v.clickItem("bar_changebizpartner");
        v.selectRows(999999L);
        v.clickItem("bar_changebizpartner");
        // Of the two later clicks, one with c (org 2) selected and one with an id that matches no
        // record, only one tip results, OTHER, and no second partner list opens.
        assertEquals(List.of(OTHER), v.getTips());
        assertEquals(1, v.getShownForms().size());
    }

    /**
     * Builds a one-row selection, the shape a list returns when it closes.
     */
    static ListSelectedRowCollection pick(long pk) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(pk));
        return rows;
    }

    @Test
    void individuationIsCancelledForAnIndividualInAnyBatch() {
        List<Object> ids = new ArrayList<>();
        // The individual record is added after 1000 ordinary ones, so the tip shows that the check
        // reaches rows past the first thousand.
        for (int i = 0; i < 1000; i++) {
            ids.add(rec(1, "1"));
        }
        FormView v = list();
        v.selectRows(ids.toArray());
        v.clickItem("bar_individuation");
        assertTrue(v.getTips().isEmpty());
        ids.add(rec(1, "4"));
        v.selectRows(ids.toArray());
        v.clickItem("bar_individuation");
        assertEquals(List.of(individualTip()), v.getTips());
    }

    @Test
    void exportFillsEachRowWithItsStoredClassification() {
        long a = rec(1, "1"), b = rec(1, "1");
        long s = CustomerGroupStandardListPluginTest.rec(entity() + "groupstandard", "name", "S"), g = CustomerGroupStandardListPluginTest.rec(entity() + "group", "name", "G");
        // Only b has a group detail under entity(). a's detail names the other entity, so a must
        // export with an empty entry_groupstandard.
        CustomerGroupStandardListPluginTest.rec("bd_mastergroupdetail", "entity", entity(), "masterid", b, "standardid", s, "groupid", g);
        CustomerGroupStandardListPluginTest.rec("bd_mastergroupdetail", "entity", other(), "masterid", a, "standardid", s, "groupid", g);
        DynamicObject[] rows = list().export();
        assertEquals(List.of(a, b), Arrays.stream(rows).map(r -> r.getLong("id")).toList());
        assertTrue(rows[0].getDynamicObjectCollection("entry_groupstandard").isEmpty());
        DynamicObject row = rows[1].getDynamicObjectCollection("entry_groupstandard").get(0);
        // b's single entry carries the stored standard and group ids.
        assertEquals(List.of(s, g), List.of(row.getLong("standardid"), row.getLong("groupid")));
    }
}
