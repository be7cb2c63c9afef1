/*
 * Tests AutoGenerateMaterialBizInfoBotpPlugIn by pushing one saved material, whose create org is
 * o2, through Host.push to a material-info target entity. setUp records a control rule that lets
 * org o1 create bd_materialinventoryinfo and nothing else, so a push to bd_materialpurchaseinfo
 * has no rule behind it. Each test either sets the createOrg option variable or leaves it out. It
 * then checks the default org on the shared PushArgs, the create-org fields on the returned
 * targets, or the business exception that is thrown.
 */
package kd.bd.master.botp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.list.CustomerGroupStandardListPluginTest;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AutoGenerateMaterialBizInfoBotpPlugInTest {
    /**
     * JUnit 5 makes a new instance for each test method, so every test gets a fresh args and
     * option. push hands both to the plug-in, and the asserts then read them back.
     */
    PushArgs args = new PushArgs();
    OperateOption option = OperateOption.create();
    DynamicObject org, other, material;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = org("o1");
        other = org("o2");
        material = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_material"));
        material.set("number", "M1");
        material.set("createorg", other);
        BusinessDataServiceHelper.save(material);
        // This is the only control rule saved: o1 may create inventory info. The purchase-info
        // test depends on there being no rule for any other target.
        CustomerGroupStandardListPluginTest.rec("bd_ctrlrule", "org", org.getPkValue(), "entity", "bd_materialinventoryinfo");
    }

    static DynamicObject org(String number) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_org"));
        o.set("number", number);
        BusinessDataServiceHelper.save(o);
        return o;
    }

    DynamicObject[] push() { return push("bd_materialinventoryinfo"); }

    DynamicObject[] push(String target) {
        return Host.push(args, target, option, List.of(material), AutoGenerateMaterialBizInfoBotpPlugIn.class.getName());
    }

    @Test
    void createOrgVariableIsCheckedDefaultAndSetOnTargets() {
        // OperateOption holds only text, so the org id goes in as its decimal string.
        option.setVariableValue("createOrg", String.valueOf(org.getPkValue()));
        DynamicObject[] targets = push();
        assertEquals(org.getPkValue(), args.getDefOrgId());
        assertEquals(org.getPkValue(), targets[0].getLong("createorg"));
        assertEquals(org.getPkValue(), targets[0].getLong("showcreateorg"));
    }

    @Test
    void createOrgWithoutAControlRuleForTheTargetStopsTheConversion() {
        option.setVariableValue("createOrg", String.valueOf(org.getPkValue()));
        // o1 has no rule for purchase info, so the conversion must stop with the message saying
        // the org lacks create permission for material purchase info and asking to check the
        // control rules.
        KDBizException e = assertThrows(KDBizException.class, () -> push("bd_materialpurchaseinfo"));
        assertEquals("组织无物料采购信息创建权限，请检查基础数据管控策略的控制规则是否配置正确。", e.getMessage());
    }

    @Test
    void withoutCreateOrgNothingIsCheckedOrChanged() {
        // With o1 deleted and no createOrg variable set, the push must leave the default org unset
        // and keep the material's own create org, o2, on the target.
        BusinessDataServiceHelper.delete("bos_org", org.getPkValue());
        DynamicObject[] targets = push();
        assertNull(args.getDefOrgId());
        assertEquals(other.getPkValue(), targets[0].getLong("createorg"));
    }
}
