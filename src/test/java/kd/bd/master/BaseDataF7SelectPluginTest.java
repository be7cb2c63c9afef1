/*
 * Checks that the parent picker of a tree base data record never offers that record itself. It
 * uses the f7 helper from CustomerStatusFilterControllerTest, which returns the pks the picker
 * offers.
 */
package kd.bd.master;

import static kd.bd.master.CustomerStatusFilterControllerTest.f7;
import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class BaseDataF7SelectPluginTest {
    @BeforeEach
    void reset() { Host.reset(); }

    @Test
    void parentF7NeverOffersTheRecordItself() {
        // B sits under A, so when B is edited only A may be offered as its parent.
        Object a = rec("bd_treebasedata", "number", "A"), b = rec("bd_treebasedata", "number", "B", "parent", a);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("bd_treebasedata");
        p.setPkId(b);
        FormView v = Host.open(p);
        assertEquals(List.of(a), f7(v, "parent", Map.of()));
        // Picking B directly as its own parent is refused.
        assertFalse(v.f7Pick("parent", b));
        // A new record has no pk to exclude, so both records are offered.
        assertEquals(List.of(a, b), f7(CustomerStatusFilterControllerTest.open("bd_treebasedata"), "parent", Map.of()), "a new record offers all");
    }
}
