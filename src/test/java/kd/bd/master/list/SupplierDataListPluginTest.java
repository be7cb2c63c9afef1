/*
 * Runs the shared list tests for the supplier list, with the customer as the contrasting entity.
 * It adds one test that the import-groups item opens the import start form modally for supplier
 * groups.
 */
package kd.bd.master.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;

class SupplierDataListPluginTest extends DataListPluginTests {
    @Override String entity() { return "bd_supplier"; }

    @Override String other() { return "bd_customer"; }

    @Override String individualTip() { return "个人类型的供应商不支持个性化操作。"; }

    @Override String partnerDone() { return "供应商修改商务伙伴成功。"; }

    @Test
    void importGroupsOpensTheImportStartForSupplierGroups() {
        FormView v = list();
        v.clickItem("importdatagroup");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals("bos_importstart", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals("bd_suppliergroup", p.getCustomParam("BillFormId"));
    }
}
