package kd.bd.master.list;

class CustomerDataListPluginTest extends DataListPluginTests {
    @Override String entity() { return "bd_customer"; }

    @Override String other() { return "bd_supplier"; }

    @Override String individualTip() { return "个人类型的客户不支持个性化操作。"; }

    @Override String partnerDone() { return "客户修改商务伙伴成功。"; }
}
