/*
 * Tests the material release bill form. It covers the defaults on new: the create org from the
 * parent page cache, the filing date, the proposer from the cache and the org from the proposer's
 * department. It also covers per-row template matching by unit, type and group, copy line through
 * the insert-entry dialog, the config list link, bill copy, and refusal under the new control
 * model. setUp stores two orgs, a unit, a group and three materials with the same unit, type "1"
 * and group: a draft with strategy 5, the audited template with strategy 5 and an audited material
 * with strategy 2. It also stores a user whose second department row is org2 and a user with none.
 */
package kd.bd.master.bill;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.service.BaseDataCommonService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class MaterialReleaseBillPluginTest {
    /**
     * Whole records are kept, so the tests compare getPkValue results.
     */
    DynamicObject org1, org2, unit, grp, tpl, draft, user, loner;

    /**
     * Sets pairs in order and saves. An odd-length kv throws ArrayIndexOutOfBoundsException.
     */
    static DynamicObject rec(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        BusinessDataServiceHelper.save(o);
        return o;
    }

    @BeforeEach
    void setUp() {
        Host.reset();
        org1 = rec("bos_org", "number", "o1");
        org2 = rec("bos_org", "number", "o2");
        unit = rec("bd_measureunits", "number", "pcs");
        grp = rec("bd_materialgroup", "number", "g1");
        draft = rec("bd_material", "baseunit", unit, "materialtype", "1", "group", grp, "ctrlstrategy", "5", "status", "A");
        tpl = rec("bd_material", "baseunit", unit, "materialtype", "1", "group", grp, "ctrlstrategy", "5", "status", "C");
        rec("bd_material", "baseunit", unit, "materialtype", "1", "group", grp, "ctrlstrategy", "2", "status", "C");
        user = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_user"));
        // The first row has no department, so the expected org, org2, comes from the second row.
        user.getDynamicObjectCollection("entryentity").addNew();
        user.getDynamicObjectCollection("entryentity").addNew().set("dpt", org2);
        BusinessDataServiceHelper.save(user);
        loner = rec("bos_user", "number", "u2");
    }

    static FormShowParameter param() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bd_materialreleasebill");
        return p;
    }

    /**
     * Maps an empty field to 0, so assertions can compare ids directly.
     */
    static long pk(Object o) { return o == null ? 0L : ((DynamicObject) o).getLong("id"); }

    FormView open() {
        FormView v = Host.open(param());
        // Strategy "5" matches the draft and the template but not the third material.
        v.getModel().setValue("ctrlstrategy", "5");
        return v;
    }

    @Test
    void newBillTakesParentOrgAndCachedProposerAndLocksTemplates() {
        FormView parent = Host.open(param());
        // The child bill reads the parent's cached "createOrg" as its create org.
        parent.getService(IPageCache.class).put("createOrg", String.valueOf(org1.getPkValue()));
        FormShowParameter p = param();
        parent.showForm(p);
        FormView v = (FormView) parent.getView(p.getPageId());
        assertEquals(org1.getPkValue(), pk(v.getModel().getValue("createorg")));
        assertNotNull(v.getModel().getValue("filingdate"));
        assertFalse(v.isEnabled(0, "templatematerial"));
        v.getModel().setValue("proposer", user.getPkValue());
        // The proposer is cached as a string id, and bar_new restores it.
        assertEquals(String.valueOf(user.getPkValue()), v.getService(IPageCache.class).get("proposer"));
        v.clickItem("bar_new");
        assertEquals(user.getPkValue(), pk(v.getModel().getValue("proposer")));
        // The org is derived again from the proposer's department.
        assertEquals(org2.getPkValue(), pk(v.getModel().getValue("org")));
    }

    @Test
    void proposerSetsFirstDepartmentOrClearsOrgAndLimitsOrgF7() {
        FormView v = open();
        v.getModel().setValue("proposer", user.getPkValue());
        assertEquals(org2.getPkValue(), pk(v.getModel().getValue("org")));
        assertEquals(List.of(org2.getPkValue()), v.f7("org").stream().map(DynamicObject::getPkValue).toList());
        v.getModel().setValue("proposer", loner.getPkValue());
        // A user without departments clears the org and leaves the org F7 empty.
        assertNull(v.getModel().getValue("org"));
        assertTrue(v.f7("org").isEmpty());
    }

    @Test
    void newRowTemplateFollowsUnitTypeGroupAndStaysLockedUntilAllFilled() {
        FormView v = open();
        int r = v.getModel().createNewEntryRow("billentry");
        assertFalse(v.isEnabled(r, "templatematerial"));
        v.getModel().setValue("baseunit", unit.getPkValue(), r);
        v.getModel().setValue("materialtype", "1", r);
        // The template stays locked until unit, type and group are all set.
        assertFalse(v.isEnabled(r, "templatematerial"));
        v.getModel().setValue("group", grp.getPkValue(), r);
        // Only tpl matches: the draft is status A and the third material has strategy 2.
        assertEquals(tpl.getPkValue(), pk(v.getModel().getValue("templatematerial", r)));
        assertTrue(v.isEnabled(r, "templatematerial"));
        v.getModel().setValue("materialtype", "2", r);
        // Changing the type clears the template and the template flag.
        assertNull(v.getModel().getValue("templatematerial", r));
        assertFalse((Boolean) v.getModel().getValue("istempmaterial", r));
    }

    @Test
    void templateF7OffersAuditedOfStrategyAndPickFlagsRow() {
        FormView v = open();
        assertEquals(List.of(tpl.getPkValue()), v.f7("templatematerial").stream().map(DynamicObject::getPkValue).toList());
        assertTrue(v.f7Pick("templatematerial", tpl.getPkValue()));
        assertTrue((Boolean) v.getModel().getValue("istempmaterial", 0));
        assertTrue(v.isEnabled(0, "templatematerial"));
    }

    @Test
    void copyLineNeedsOneTemplateRowAndAddsReturnedCountOfCopies() {
        FormView v = open();
        v.getModel().createNewEntryRow("billentry");
        v.clickItem("copyline");
        v.selectEntryRows("billentry", 0);
        v.clickItem("copyline");
        // The first click has no selected row. The second targets row 0, which has no template
        // yet.
        assertEquals(List.of("请选择一条数据。", "非模版物料，不允许做关联复制行操作。"), v.getTips());
        v.getModel().setValue("baseunit", unit.getPkValue(), 0);
        v.getModel().setValue("materialtype", "1", 0);
        v.getModel().setValue("group", grp.getPkValue(), 0);
        v.clickItem("copyline");
        FormShowParameter shown = v.getShownForms().get(0);
        assertEquals("bd_insertentry", shown.getFormId());
        assertEquals(ShowType.Floating, shown.getOpenStyle().getShowType());
        v.deliver(shown, Map.of("integerfield", 2));
        // Two rows plus the two copies requested in the dialog gives 4. The copies sit at rows 2
        // and 3.
        assertEquals(4, v.getModel().getEntryRowCount("billentry"));
        for (int r = 2; r < 4; r++) {
            assertEquals(tpl.getPkValue(), pk(v.getModel().getValue("templatematerial", r)));
            assertEquals(grp.getPkValue(), pk(v.getModel().getValue("group", r)));
            assertEquals("1", v.getModel().getValue("materialtype", r));
            assertFalse((Boolean) v.getModel().getValue("istempmaterial", r));
        }
    }

    @Test
    void configPropertiesOpensListInNewTab() {
        FormView v = open();
        v.clickItem("configproperties");
        ListShowParameter lp = (ListShowParameter) v.getShownForms().get(0);
        // The list opens through the generic bos_list form, with the bill form id set separately.
        assertEquals("bd_propertiesconfig", lp.getBillFormId());
        assertEquals("bos_list", lp.getFormId());
        assertEquals(ShowType.MainNewTabPage, lp.getOpenStyle().getShowType());
    }

    @Test
    void copyBillRenewsDateDropsUnauditedTemplatesAndModelNumbers() {
        FormView v = open();
        v.getModel().createNewEntryRow("billentry");
        v.getModel().setValue("templatematerial", tpl.getPkValue(), 0);
        // Row 0 gets the audited template and row 1 the draft.
        v.getModel().setValue("templatematerial", draft.getPkValue(), 1);
        v.getModel().setValue("modelnum", "M1", 0);
        v.getModel().setValue("filingdate", new Date(0));
        v.clickItem("bar_copy");
        assertNotEquals(new Date(0), v.getModel().getValue("filingdate"));
        assertEquals(tpl.getPkValue(), pk(v.getModel().getValue("templatematerial", 0)));
        assertNull(v.getModel().getValue("templatematerial", 1));
        // Copy renews the date, keeps the audited template, drops the draft template and clears
        // the model number.
        assertNull(v.getModel().getValue("modelnum", 0));
    }

    @Test
    void saveAndSubmitRefusedUnderNewControlModel() {
        FormView v = open();
        BaseDataCommonService.setNewModel("bd_material", true);
        // Both save and submit add a tip and nothing is stored.
        v.clickItem("bar_save");
        v.clickItem("bar_submit");
        assertEquals(2, v.getTips().size());
        assertEquals("物料批量复制单暂不支持新管控策略模型。", v.getTips().get(0));
        assertEquals(0, BusinessDataServiceHelper.load("bd_materialreleasebill", "id", null).length);
        // The flag is turned off again, and then save stores the bill.
        BaseDataCommonService.setNewModel("bd_material", false);
        v.clickItem("bar_save");
        assertEquals(1, BusinessDataServiceHelper.load("bd_materialreleasebill", "id", null).length);
    }
}
