/*
 * Saves customers, suppliers and materials through their own forms and runs the data upgrade
 * form's item for each entity. It then reopens each record to check the simplepinyin value filled
 * in.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Host;

class DataUpgradeFormPluginTest {
    @BeforeEach
    void reset() { Host.reset(); }

    /** A record saved through its own form. */
    static Object saved(String entity, String name, String pinyin) {
        FormView v = CustomerFormPluginTest.open(entity, null);
        v.getModel().setValue("name", name);
        v.getModel().setValue("simplepinyin", pinyin);
        v.invokeOperation("save");
        // The pk is read after the save, so the record can be reopened by it below.
        return v.getModel().getDataEntity().getPkValue();
    }

    @Test
    void itemFillsFirstLettersOfTheSavedRecordsWithoutPinyin() {
        for (String entity : List.of("bd_customer", "bd_supplier", "bd_material")) {
            Object a = saved(entity, "北京客户", ""), b = saved(entity, "上海贸易", "X"), c = saved(entity, "", "");
            FormView v = CustomerStatusFilterControllerTest.open("bd_dataupgrade");
            v.clickItem("bar_" + entity);
            // A Chinese name without pinyin gets its initials, BJKH. An existing pinyin X is kept.
            // An empty name ends up as a single space.
            assertEquals(List.of("BJKH", "X", " "), Stream.of(a, b, c)
                    .map(pk -> CustomerFormPluginTest.open(entity, pk).getModel().getValue("simplepinyin")).toList(), entity);
            assertEquals(List.of("操作成功。"), v.getSuccesses());
        }
    }
}
