/*
 * Checks the status filter on the supplier F7 fields. It uses the customer test's helpers to store
 * two statuses and open the supplier form, and compares the ids each F7 offers. By default only
 * s[0] is offered; either show-all parameter offers both.
 */
package kd.bd.master;

import static kd.bd.master.CustomerStatusFilterControllerTest.f7;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class SupplierStatusFilterControllerTest {
    @BeforeEach
    void reset() { Host.reset(); }

    @Test
    void supplierF7ListsOnlyStatusesWithoutExclusionUnlessAskedForAll() {
        Object[] s = CustomerStatusFilterControllerTest.twoStatuses("t_bd_supplierstatus", "bd_supplier", "supplier_status");
        FormView v = CustomerStatusFilterControllerTest.open("bd_supplier");
        assertEquals(List.of(s[0]), f7(v, "invoicesupplierid", Map.of()));
        // Empties the exclusion table between calls.
        DB.execute(DBRoute.basedata, "delete from t_bd_supplierstatusexclud");
        assertEquals(List.of(s[0]), f7(v, "invoicesupplierid", Map.of()), "allowed ids come from the cache now");
        // Either parameter lists both statuses. "True" with a capital letter is also accepted.
        assertEquals(List.of(s[0], s[1]), f7(v, "receivingsupplierid", Map.of("setSupStatusShowAll", "true")));
        assertEquals(List.of(s[0], s[1]), f7(v, "deliversupplierid", Map.of("showAllListSupplier", "True")));
    }
}
