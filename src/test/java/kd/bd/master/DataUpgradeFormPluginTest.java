package kd.bd.master;

import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class DataUpgradeFormPluginTest {
    @BeforeEach
    void reset() { Host.reset(); }

    /** A record in the store and its row in the entity's table. */
    static Object record(String entity, String name, String pinyin) {
        Object pk = rec(entity, "name", name, "simplepinyin", pinyin);
        DB.execute(DBRoute.basedata, "insert into t_" + entity + " (fid, fname, fsimplepinyin) values (?, ?, ?)", pk, name, pinyin);
        return pk;
    }

    static String pinyin(String entity, Object pk) {
        return DB.queryDataSet("t", DBRoute.basedata, "select fsimplepinyin from t_" + entity + " where fid = ?", new Object[] { pk })
                .iterator().next().getString("fsimplepinyin");
    }

    @Test
    void itemFillsFirstLettersWherePinyinIsASpaceAndNameNotBlank() {
        for (String entity : List.of("bd_customer", "bd_supplier", "bd_material")) {
            Object a = record(entity, "张三", " "), b = record(entity, "李四", "X"), c = record(entity, " ", " ");
            FormView v = CustomerStatusFilterControllerTest.open("bd_dataupgrade");
            v.clickItem("bar_" + entity);
            assertEquals(List.of("ZS", "X", " "), List.of(pinyin(entity, a), pinyin(entity, b), pinyin(entity, c)), entity);
            assertEquals(List.of("操作成功。"), v.getSuccesses());
        }
    }
}
