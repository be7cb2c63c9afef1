/*
 * Tests the material form opened straight through Host. The tests cover the business-info tabs
 * that open child pages, the toolbar that acts on those pages, unit rows and their conversions,
 * base unit changes, enable switches, property rules, F7 filters, saving group standards,
 * operations that return to the base tab, and copy. setUp makes one org the current org, stores
 * four units (the fourth disabled), a conversion from u3 to u1 with numerator 100, a material with
 * base unit u1, a stored unit row for u2 with numerator 12, and a control rule for the inventory
 * entity.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.*;

import kd.bd.master.list.CustomerGroupStandardListPluginTest;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.*;
import kd.bos.form.*;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class MaterialDataFormPluginTest {
    /**
     * INV is the inventory info entity, T is its tab key and NEW is a permission item passed to
     * grant.
     */
    static final String INV = "bd_materialinventoryinfo", T = "inventoryinfo", NEW = "47156aff000000ac";
    /**
     * Ids filled by setUp for each test.
     */
    long org, u1, u2, u3, mat, conv;

    /**
     * Delegates to the group tests' rec and returns the id it gives back.
     */
    static long put(String entity, Object... kv) {
        return CustomerGroupStandardListPluginTest.rec(entity, kv);
    }

    static FormView open(Object pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("bd_material");
        p.setAppId("bd");
        p.setPkId(pk);
        return Host.open(p);
    }

    /**
     * Grants each item to user 1 in org, for the given entity in app bd.
     */
    void grant(String entity, String... items) {
        for (String i : items) {
            PermissionServiceHelper.grant(1, org, "bd", entity, i);
        }
    }

    static String cache(FormView v, String k) { return v.getService(IPageCache.class).get(k); }

    /**
     * Turns a cell into a comparable value: basedata becomes its id and any Number becomes a long,
     * so a precision of 4 and a numerator of 100 compare as 4L and 100L.
     */
    static Object val(FormView v, String f, int row) {
        var o = v.getModel().getValue(f, row);
        return o instanceof DynamicObject d ? d.getLong("id") : o instanceof Number n ? n.longValue() : o;
    }

    static List<Long> ids(List<DynamicObject> l) { return l.stream().map(d -> d.getLong("id")).toList(); }

    @BeforeEach
    void setUp() {
        Host.reset();
        org = put("bos_org");
        // Makes org the request's current org, the same org that grant gives permissions in.
        RequestContext.get().setOrgId(org);
        u1 = put("bd_measureunits", "enable", "1");
        u2 = put("bd_measureunits", "enable", "1");
        u3 = put("bd_measureunits", "enable", "1", "precision", 4);
        // Disabled unit, which the add-row unit list leaves out.
        put("bd_measureunits", "enable", "0");
        // Conversion that a u3 row picks up: its numerator 100 is copied into the new row.
        put("bd_measureunitconv", "srcmuid", u3, "desmuid", u1, "numerator", 100);
        mat = put("bd_material", "createorg", org, "useorg", org, "baseunit", u1, "enableinv", true, "isuseauxpty", true);
        // Stored unit row that appears as row 0 when the material opens.
        conv = put("bd_multimeasureunit", "materialid", mat, "measureunitid", u2, "numerator", 12);
        put("bd_ctrlrule", "org", org, "entity", INV);
    }

    @Test
    void tabOpensBusinessPageOnce() {
        grant(INV, NEW);
        grant("bd_materialpurchaseinfo", NEW);
        // Existing sales and manufacturing records make those tabs open the stored record rather
        // than a new one.
        long sal = put("bd_materialsalinfo", "masterid", mat, "createorg", org, "status", "B");
        put("bd_materialmftinfo", "masterid", mat, "createorg", org, "status", "B");
        grant("bd_materialmftinfo", "4715a0df000000ac");
        FormView v = open(mat);
        assertTrue(v.isVisible(T) && v.isVisible("calinfo") && !v.isVisible("purchaseinfo"));
        // The second select of the same tab opens no new page: index 0 is the inventory page and
        // the sales page later lands at index 1.
        v.selectTab(T);
        v.selectTab(T);
        var p = (BaseShowParameter) v.getShownForms().get(0);
        // With no inventory record, the page opens in ADDNEW and gets the material id as a custom
        // parameter.
        assertEquals(List.of(INV, OperationStatus.ADDNEW, mat), List.of(p.getFormId(), p.getStatus(), p.getCustomParam("materialid")));
        assertTrue(v.isVisible("save_" + T) && !v.isVisible("audit_" + T));
        v.selectTab("purchaseinfo");
        // The purchase tab opens nothing and reports one error, so the shown-form count stays at
        // 1.
        assertEquals(1, v.getShownForms().size());
        assertEquals(List.of("组织无物料采购信息创建权限，请检查基础数据管控策略的控制规则是否配置正确。"), v.getErrors());
        v.selectTab("salinfo");
        p = (BaseShowParameter) v.getShownForms().get(1);
        // The stored sales record opens in VIEW by its pk.
        assertEquals(List.of(OperationStatus.VIEW, sal), List.of(p.getStatus(), p.getPkId()));
        v.selectTab("mftinfo");
        assertEquals(OperationStatus.EDIT, v.getShownForms().get(2).getStatus());
        assertTrue(v.isVisible("audit_mftinfo") && !v.isVisible("submit_mftinfo"));
    }

    @Test
    void businessToolbar() {
        grant(INV, NEW);
        FormView v = open(mat);
        v.selectTab(T);
        // The tab's child page id is cached under the tab key.
        FormView page = (FormView) v.getView(cache(v, T));
        v.clickItem(T, "submit_" + T);
        page.getModel().setValue("createorg", org);
        page.getModel().setValue("showcreateorg", org);
        // The first submit fails for the missing create org. After the org is set, the second
        // fails for permission, giving the two tips in order.
        v.clickItem(T, "submit_" + T);
        assertEquals(List.of("请先选择创建组织。", "该用户在当前业务组织下没有提交权限。"), v.getTips());
        grant(INV, "804f6478000000ac", "47162f66000000ac");
        v.clickItem(T, "submit_" + T);
        // After submit the toolbar swaps submit for audit and unsubmit.
        assertTrue(v.isVisible("audit_" + T) && v.isVisible("unsubmit_" + T) && !v.isVisible("submit_" + T));
        v.clickItem(T, "audit_" + T);
        assertTrue(v.isVisible("unaudit_" + T) && !v.isVisible("audit_" + T));
        // Audit stores status "C" on the child record.
        assertEquals("C", BusinessDataServiceHelper.loadSingle(page.getModel().getDataEntity().getPkValue(), INV).getString("status"));
        // New closes the current child page and caches the new page's id in its place.
        v.clickItem(T, "new_" + T);
        assertTrue(page.isClosed());
        assertEquals(v.getShownForms().get(1).getPageId(), cache(v, T));
    }

    @Test
    void addUnitRows() {
        FormView n = open(null);
        n.clickItem("tabpage_unitinfo", "btn_addrow");
        // Without a base unit, add row gives a tip instead of opening the unit list.
        assertEquals("请先设置基本单位。", n.getTips().get(0));
        FormView v = open(mat);
        v.clickItem("tabpage_unitinfo", "btn_addrow");
        var p = (ListShowParameter) v.getShownForms().get(0);
        // Units already on rows, here u2, are passed as preselected.
        assertArrayEquals(new Long[] { u2 }, p.getSelectedRows());
        // The list filter matches two units.
        assertEquals(2, BusinessDataServiceHelper.load("bd_measureunits", "id", p.getListFilterParameter().getQFilters().toArray(new QFilter[0])).length);
        var rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(u2));
        rows.add(new ListSelectedRow(u3));
        // Delivering u2 and u3 adds only u3, since u2 already has a row, giving two rows.
        v.deliver(p, rows);
        assertEquals(2, v.getModel().getEntryRowCount("entryentity"));
        // The new row targets base unit u1 and takes precision 4 from u3 and numerator 100 from
        // the u3-to-u1 conversion.
        assertEquals(List.of(u3, u1, 4L, 100L), List.of(val(v, "measureunitid", 1), val(v, "desmuid", 1), val(v, "precision", 1), val(v, "numerator", 1)));
    }

    @Test
    void unitRowsStoredOnSave() {
        FormView v = open(mat);
        assertEquals(List.of(u2, u1, conv), List.of(val(v, "measureunitid", 0), val(v, "desmuid", 0), val(v, "unitconvertid", 0)));
        v.clickItem("tabpage_unitinfo", "btn_addrow");
        var rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(u3));
        v.deliver(v.getShownForms().get(0), rows);
        v.getModel().createNewEntryRow("entryentity");
        // A blank row is added and the stored u2 row is deleted before save.
        v.getModel().deleteEntryRows("entryentity", new int[] { 0 });
        v.invokeOperation("save");
        DynamicObject[] stored = BusinessDataServiceHelper.load("bd_multimeasureunit", "id", new QFilter[] { new QFilter("materialid", "=", mat) });
        // Only one unit row is stored: the blank row is not kept and u2's row is gone.
        assertEquals(1, stored.length);
        // Both the saved view and a fresh open show the single u3 row, linked to the newly stored
        // conversion id.
        for (FormView f : List.of(v, open(mat))) {
            assertEquals(1, f.getModel().getEntryRowCount("entryentity"));
            assertEquals(List.of(u3, 100L, stored[0].getLong("id")), List.of(val(f, "measureunitid", 0), val(f, "numerator", 0), val(f, "unitconvertid", 0)));
        }
    }

    @Test
    void baseUnitChange() {
        FormView v = open(mat);
        v.getModel().setValue("auxptyunit", u2);
        // Setting the same base unit keeps the property unit and asks nothing.
        v.getModel().setValue("baseunit", u1);
        assertEquals(List.of(u2), List.of(val(v, "auxptyunit", 0)));
        assertTrue(v.getConfirms().isEmpty());
        // A real change clears the property unit, shows one confirm and moves each row's target
        // unit to u3.
        v.getModel().setValue("baseunit", u3);
        assertNull(v.getModel().getValue("auxptyunit"));
        assertEquals(1, v.getConfirms().size());
        assertEquals(u3, val(v, "desmuid", 0));
        // A new material with no stored base unit gets no confirm.
        FormView n = open(null);
        n.getModel().setValue("baseunit", u3);
        assertTrue(n.getConfirms().isEmpty());
    }

    @Test
    void enableFlagOffRefused() {
        put(INV, "masterid", mat);
        FormView v = open(mat);
        IDataModel m = v.getModel();
        // A stored inventory record makes switching inventory off fail with a tip and leaves the
        // value true.
        m.setValue("enableinv", false);
        assertEquals(List.of("当前物料存在对应业务信息，不允许关闭。"), v.getTips());
        assertEquals(true, m.getValue("enableinv"));
        m.setValue("enablesale", true);
        // Sales has no business record, so it can be switched off.
        m.setValue("enablesale", false);
        assertEquals(false, m.getValue("enablesale"));
    }

    @Test
    void propertyRules() {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(mat, "bd_material");
        stored.getDynamicObjectCollection("auxptyentry").addNew();
        // One property row is stored so the material has saved rows.
        BusinessDataServiceHelper.save(stored);
        FormView v = open(mat);
        IDataModel m = v.getModel();
        m.createNewEntryRow("auxptyentry");
        m.setValue("isuseauxpty", false);
        // With one stored row and one new row, turning property use off leaves one row.
        assertEquals(1, m.getEntryRowCount("auxptyentry"));
        m.setValue("farmproducts", true);
        m.setValue("deductiblerate", 9);
        assertTrue(v.isVisible("deductiblerate"));
        m.setValue("materialtype", "2");
        // Material type "2" clears the farm-product flag, resets the rate to 0 and hides the rate
        // field.
        assertEquals(List.of(false, 0L), List.of(m.getValue("farmproducts"), val(v, "deductiblerate", 0)));
        assertFalse(v.isVisible("deductiblerate"));
        m.setValue("materialtype", "9");
        // Type "9" turns inventory off.
        assertEquals(false, m.getValue("enableinv"));
        // Level with no hierarchy; after all four fields are set, family and model end up empty.
        long l = put("bd_productlevel");
        for (String f : new String[] { "productfamily", "productseries", "productmodel", "productline" }) {
            m.setValue(f, l);
        }
        assertNull(m.getValue("productfamily"));
        assertNull(m.getValue("productmodel"));
    }

    @Test
    void f7Filters() {
        FormView n = open(null);
        // On a new material with no base unit, the property-unit F7 opens nothing and gives a tip.
        assertNull(n.f7("auxptyunit"));
        assertEquals("请先设置基本单位。", n.getTips().get(0));
        long s1 = put("bd_materialgroupstandard"), s2 = put("bd_materialgroupstandard");
        put("bd_customergroupstandard");
        long g1 = put("bd_materialgroup", "standard", s1, "createorg", org);
        put("bd_materialgroup", "standard", s2, "createorg", org);
        long h1 = put("bd_producthierarchy"), h2 = put("bd_producthierarchy", "parent", h1);
        long line = put("bd_productlevel", "producthierarchy", h1), fam = put("bd_productlevel", "producthierarchy", h2);
        long a1 = put("bd_auxproperty"), a2 = put("bd_auxproperty");
        FormView v = open(mat);
        IDataModel m = v.getModel();
        // Offers the base unit u1 and the row unit u2. Neither u3 nor the disabled unit is
        // offered.
        assertEquals(List.of(u1, u2), ids(v.f7("auxptyunit")));
        m.createNewEntryRow("auxptyentry");
        m.setValue("auxpty", a1, 0);
        // A property already used on a row is left out.
        assertEquals(List.of(a2), ids(v.f7("auxpty")));
        m.createNewEntryRow("entry_groupstandard");
        m.setValue("standardid", s1, 0);
        // Both material standards are offered, including the one already chosen. The customer
        // standard is not.
        assertEquals(List.of(s1, s2), ids(v.f7("standardid")));
        // Groups are limited to the chosen standard s1.
        assertEquals(List.of(g1), ids(v.f7("groupid")));
        m.setValue("productline", line);
        // Offers the levels whose hierarchy is a child of the line's hierarchy.
        assertEquals(List.of(fam), ids(v.f7("productfamily")));
    }

    @Test
    void saveStandard() {
        FormView n = open(null);
        n.clickItem("tabpageap", "btn_savestandard");
        // An unsaved material refuses to save standards.
        assertEquals("请先保存物料。", n.getTips().get(0));
        long s1 = put("bd_materialgroupstandard"), g1 = put("bd_materialgroup", "standard", s1, "createorg", org);
        FormView v = open(mat);
        v.getModel().createNewEntryRow("entry_groupstandard");
        v.getModel().setValue("standardid", s1, 0);
        v.getModel().setValue("groupid", g1, 0);
        v.clickItem("tabpageap", "btn_savestandard");
        assertEquals(List.of("分类标准保存成功。"), v.getSuccesses());
        // The saved group survives a reopen.
        assertEquals(g1, val(open(mat), "groupid", 0));
        FormView o = open(put("bd_material", "createorg", put("bos_org"), "useorg", org));
        o.clickItem("tabpageap", "btn_savestandard");
        // A material created by another org gives a single tip and no success message.
        assertTrue(o.getSuccesses().isEmpty() && o.getTips().size() == 1);
    }

    @Test
    void operations() {
        grant(INV, NEW);
        // The precision parameter makes the precision field visible.
        put("bd_basedataparam", "ismaterialprecisionenable", true);
        long inv = put(INV, "masterid", mat, "createorg", org, "enable", "1");
        FormView v = open(mat);
        assertTrue(v.isVisible("precision") && !v.isVisible("deductiblerate"));
        var marks = new ArrayList<Object>();
        // Records the fromFormView option of each operation in call order.
        v.getPlugins().add(new AbstractFormPlugin() {
            public void afterDoOperation(AfterDoOperationEventArgs e) { marks.add(((FormOperate) e.getSource()).getOption().getVariableValue("fromFormView")); }
        });
        Tab tab = v.getControl("tabap");
        for (String op : new String[] { "change", "unaudit", "disable" }) {
            v.selectTab(T);
            v.invokeOperation(op);
            // Each of change, unaudit and disable, invoked while the inventory tab is selected,
            // switches back to the base info tab.
            assertEquals("tabpage_baseinfo", tab.getCurrentTab(), op);
        }
        // Disable also disabled the stored inventory record.
        assertEquals("0", BusinessDataServiceHelper.loadSingle(inv, INV).getString("enable"));
        v.getModel().setValue("enablepur", true);
        v.invokeOperation("save");
        v.invokeOperation("submit");
        assertTrue(v.isVisible("purchaseinfo"));
        // Indices 3 and 4 belong to save and submit, the fourth and fifth operations, after
        // change, unaudit and disable.
        assertEquals(List.of("true", "true"), marks.subList(3, 5));
    }

    @Test
    void copyRebuildsUnitRows() {
        FormShowParameter lp = new FormShowParameter();
        lp.setFormId("bd_material_list");
        FormView list = Host.open(lp);
        // Opens the material through the list hyperlink, so the form is a child of the list.
        list.listHyperLink(mat, "number");
        FormView v = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        v.getModel().setValue("baseunit", u3);
        // The base unit is changed and the unit rows cleared, to show that copy rebuilds the rows.
        v.getModel().deleteEntryData("entryentity");
        v.invokeOperation("copy");
        // Copy caches the source material id as a string and resets the pk to 0.
        assertEquals(List.of(String.valueOf(mat), 0L), List.of(cache(v, "copyMatId"), v.getModel().getDataEntity().getPkValue()));
        // The rebuilt row takes u2 and conv from the stored material but targets the current base
        // unit u3.
        assertEquals(List.of(u2, u3, conv), List.of(val(v, "measureunitid", 0), val(v, "desmuid", 0), val(v, "unitconvertid", 0)));
    }
}
