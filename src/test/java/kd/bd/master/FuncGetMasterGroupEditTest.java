/*
 * Tests the editor that builds a GetGroup call from a master type, a field path and a group
 * standard. open passes the function id and the bill entity number as custom params, and both the
 * field picker and the built expression use them. shown reports whether each of the three standard
 * fields is visible, in supplier, customer, material order.
 */
package kd.bd.master;

import static kd.bd.master.list.CustomerGroupStandardListPluginTest.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class FuncGetMasterGroupEditTest {
    @BeforeEach
    void reset() { Host.reset(); }

    static FormView open(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("bd_funcmastergroup");
        p.setPkId(pk);
        p.setCustomParam("funcId", "GetGroup");
        p.setCustomParam("entitynumber", "bd_materialreleasebill");
        return Host.open(p);
    }

    static List<Boolean> shown(FormView v) {
        return Stream.of("supplier", "customer", "material").map(k -> v.isVisible(k + "groupstandard")).toList();
    }

    @Test
    void typeShowsOnlyItsStandardOnBindAndOnChange() {
        // Type 3 shows only the material standard when the record binds, and each later type
        // change shows only that type's own standard.
        FormView v = open(rec("bd_funcmastergroup", "mastertype", "3"));
        assertEquals(List.of(false, false, true), shown(v));
        v.getModel().setValue("mastertype", "1");
        assertEquals(List.of(true, false, false), shown(v));
        v.getModel().setValue("mastertype", "2");
        assertEquals(List.of(false, true, false), shown(v));
    }

    @Test
    void masteridPicksFromTheFieldTreeAndSettingNamesIt() {
        FormView v = open(null);
        v.getModel().setValue("mastertype", "3");
        // Clicking masterid opens botp_selectfield as a modal, with the serialized field tree
        // passed as a custom param.
        v.click("masterid");
        FormShowParameter shown = v.getShownForms().get(0);
        assertEquals(List.of("botp_selectfield", ShowType.Modal), List.of(shown.getFormId(), shown.getOpenStyle().getShowType()));
        // The tree has the shape EntityTreeUtil produces: an id node under root, then the
        // billentry node with its billentry.templatematerial path.
        assertEquals("{\"parentId\":\"\",\"id\":\"root\",\"text\":\"\",\"children\":[{\"parentId\":\"root\",\"id\":\"id\",\"text\":\"id\","
                + "\"children\":[]},{\"parentId\":\"root\",\"id\":\"billentry\",\"text\":\"billentry\",\"children\":[{\"parentId\":"
                + "\"billentry\",\"id\":\"billentry.templatematerial\",\"text\":\"templatematerial\",\"children\":[]}]}]}",
                shown.getCustomParam("treenodes"));
        // Delivering the chosen node id back fills masterid with that field path.
        v.deliver(shown, "billentry.templatematerial");
        Object standard = rec("bd_materialgroupstandard");
        v.getModel().setValue("materialgroupstandard", standard);
        // The expression quotes the type and the standard pk, for example
        // GetGroup(billentry.templatematerial,'3','<pk>').
        assertEquals("GetGroup(billentry.templatematerial,'3','" + standard + "')", v.confirmSetting());
        // Type 9 with no standard still builds, and it puts 0 in place of the missing standard.
        v.getModel().setValue("mastertype", "9");
        v.getModel().setValue("materialgroupstandard", null);
        assertEquals("GetGroup(billentry.templatematerial,'9','0')", v.confirmSetting());
    }

    @Test
    void unknownOrMissingEntityOpensNoPicker() {
        FormView v = open(null);
        v.getModel().setValue("mastertype", "3");
        // An entity missing from the metadata and a null entity number both leave the picker
        // unopened.
        for (String entity : new String[] { "bd_nosuchentity", null }) {
            v.getFormShowParameter().setCustomParam("entitynumber", entity);
            v.click("masterid");
        }
        assertEquals(List.of(), v.getShownForms());
    }

    @Test
    void checkSettingRefusesMissingTypeThenAttributeThenStandard() {
        FormView v = open(null);
        // Each refused attempt returns null and adds one tip, in order: no type, no attribute,
        // then the missing standard for types 1, 2 and 3.
        assertNull(v.confirmSetting());
        v.getModel().setValue("mastertype", "1");
        assertNull(v.confirmSetting());
        v.getModel().setValue("masterid", "id");
        assertNull(v.confirmSetting());
        v.getModel().setValue("mastertype", "2");
        assertNull(v.confirmSetting());
        v.getModel().setValue("mastertype", "3");
        assertNull(v.confirmSetting());
        assertEquals(List.of("请选择主数据类型。", "请选择主数据属性。", "请选择供应商分类标准。", "请选择客户分类标准。", "请选择物料分类标准。"), v.getTips());
    }
}
