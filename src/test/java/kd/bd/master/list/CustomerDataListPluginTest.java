/*
 * Runs the shared DataListPluginTests against the customer list, with the supplier as the
 * contrasting entity. It adds one test of the group-standard combo on that list. The overrides
 * supply the entity ids and the exact tip and success texts that the customer list is expected to
 * show.
 */
package kd.bd.master.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.host.FormView;

class CustomerDataListPluginTest extends DataListPluginTests {
    @Override String entity() { return "bd_customer"; }

    @Override String other() { return "bd_supplier"; }

    @Override String individualTip() { return "个人类型的客户不支持个性化操作。"; }

    @Override String partnerDone() { return "客户修改商务伙伴成功。"; }

    /** The combo is all MasterDataListBaseFormPlugin's, so it runs through one list. */
    @Test
    void comboOffersTheEntityStandardsAndKeepsTheChosenOne() {
        // Two standards are saved for this entity and one for the supplier, so the combo must list
        // only s1 and s2, in that order.
        long s1 = CustomerGroupStandardListPluginTest.rec(entity() + "groupstandard", "name", "A"), s2 = CustomerGroupStandardListPluginTest.rec(entity() + "groupstandard", "name", "B");
        CustomerGroupStandardListPluginTest.rec(other() + "groupstandard", "name", "X");
        FormView v = list();
        IPageCache cache = v.getService(IPageCache.class);
        // "1" is the id of the first org saved in reset, which is cached as the list's create org.
        assertEquals("1", cache.get("createOrg"));
        assertEquals(List.of("" + s1, "" + s2), ((ComboEdit) v.getControl("cmbstandardlst")).getComboItems().stream().map(ComboItem::getValue).toList());
        assertEquals("" + s1, cache.get("standard"));
        // Picking s2 must replace the cached standard. The batch-group form later receives this
        // value as its standard param.
        v.getModel().setValue("cmbstandardlst", "" + s2);
        assertEquals("" + s2, cache.get("standard"));
    }
}
