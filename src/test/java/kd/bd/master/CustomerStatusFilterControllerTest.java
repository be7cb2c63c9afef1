/*
 * Checks the status filter on customer pickers: records whose status appears in the exclusion
 * table are hidden unless a show-all custom param says otherwise. open and f7 are shared helpers
 * that other test classes use. twoStatuses seeds one allowed status and one excluded status, with
 * one record for each.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class CustomerStatusFilterControllerTest {
    @BeforeEach
    void reset() { Host.reset(); }

    /**
     * Opens a plain form by id, with no pk.
     */
    static FormView open(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return Host.open(p);
    }

    /** Opens the F7 of the field with the custom params given, and gives the pks offered. */
    static List<Object> f7(FormView v, String field, Map<String, Object> params) {
        // The params are copied once, and the listener below pushes that same copy into the
        // picker's custom params.
        Map<String, Object> given = new HashMap<>(params);
        BasedataEdit edit = v.getControl(field);
        // Each call adds another listener to the control, and earlier ones stay, so on a reused
        // view they also fire for later pickers.
        edit.addBeforeF7SelectListener(e -> e.getFormShowParameter().getCustomParams().putAll(given));
        return v.f7(field).stream().map(DynamicObject::getPkValue).toList();
    }

    /** Two statuses, the second excluded, one approved record of each; returns the pks of the records. */
    static Object[] twoStatuses(String table, String entity, String statusField) {
        // Both status records are created through rec on the entity name plus "status", for
        // example bd_customerstatus.
        Object ok = kd.bd.master.list.CustomerGroupStandardListPluginTest.rec(entity + "status"), out = kd.bd.master.list.CustomerGroupStandardListPluginTest.rec(entity + "status");
        // The exclusion table is named as the status table plus "exclud", for example
        // t_bd_customerstatusexclud, and only the second status goes into it.
        DB.execute(DBRoute.basedata, "insert into " + table + " values (?), (?)", ok, out);
        DB.execute(DBRoute.basedata, "insert into " + table + "exclud values (?)", out);
        // Both records have status C, so the status filter is the only thing that separates them.
        return new Object[] { kd.bd.master.list.CustomerGroupStandardListPluginTest.rec(entity, "status", "C", statusField, ok), kd.bd.master.list.CustomerGroupStandardListPluginTest.rec(entity, "status", "C", statusField, out) };
    }

    @Test
    void customerF7ListsOnlyStatusesWithoutExclusionAndCachesThem() {
        Object[] c = twoStatuses("t_bd_customerstatus", "bd_customer", "customerstatus");
        FormView v = open("bd_customer");
        assertEquals(List.of(c[0]), f7(v, "invoicecustomerid", Map.of()));
        DB.execute(DBRoute.basedata, "delete from t_bd_customerstatusexclud");
        // Emptying the exclusion table changes nothing, because the allowed ids were cached on the
        // first open.
        assertEquals(List.of(c[0]), f7(v, "invoicecustomerid", Map.of()), "allowed ids come from the cache now");
        // Only the lower-case string "true" lifts the filter; "TRUE" leaves it in place.
        assertEquals(List.of(c[0]), f7(v, "invoicecustomerid", Map.of("setCusStatusShowAll", "TRUE")), "exactly \"true\" only");
        assertEquals(List.of(c[0], c[1]), f7(v, "invoicecustomerid", Map.of("setCusStatusShowAll", "true")));
    }

    @Test
    void showAllListCustomerIsReadAsBoolean() {
        Object[] c = twoStatuses("t_bd_customerstatus", "bd_customer", "customerstatus");
        FormView v = open("bd_customer");
        // showAllListCustomer is read as a boolean, so the string "TRUE" lifts the filter and
        // false keeps it.
        assertEquals(List.of(c[0], c[1]), f7(v, "paymentcustomerid", Map.of("showAllListCustomer", "TRUE")));
        assertEquals(List.of(c[0]), f7(v, "delivercustomerid", Map.of("showAllListCustomer", false)));
    }
}
