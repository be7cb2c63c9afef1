/*
 * Drives an address form that belongs either to a supplier or to a customer. While binding, it
 * locks the owner fields if the stored owner already points at this address. It also copies owner
 * ids, owner-type flags and the creating org from the caller's custom params into the model. The
 * save button returns the field values, plus the saved record's id and enable state, to the parent
 * form. afterDoOperation records in a thread-local whether the last "save" succeeded, and click
 * closes the view only when that flag is true. propertyChanged keeps the id fields in step with
 * their pickers, and initImportData resolves imported owners by number within their creating org.
 */
package kd.bd.master;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class AddressFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, IDataModelListener {

    /**
     * Key of the save button control; its clicks are handled in click.
     */
    private final static String BTNSAVE = "btnsave";

    /**
     * Result of the last save on the current thread: afterDoOperation writes it and click reads
     * and clears it. Being static, it is shared by all instances running on that thread. Null
     * means no save result has been recorded, which keeps click from closing the view.
     */
    private static ThreadLocal<Boolean> currentflag = new ThreadLocal<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The save button is used without a null check, so a layout without it would fail here;
        // the supplier and customer pickers below are optional and registered only when present.
        Button savebtn = this.getView().getControl(BTNSAVE);
        savebtn.addClickListener(this);

        BasedataEdit supplier = this.getView().getControl("supplier");
        if(supplier != null){
            supplier.addBeforeF7SelectListener(this);
        }

        BasedataEdit customer = this.getView().getControl("customer");
        if(customer != null){
            customer.addBeforeF7SelectListener(this);
        }


    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //修改界面不允许修改供應商信息
        if(this.getModel().getDataEntity().getBoolean("issupplieradd") && this.getModel().getDataEntity().getDynamicObject("supplier") != null){
            // The supplier is reloaded to read its bill address and contact rows. If this address
            // is the supplier's bill address, or any contact row links to it, the supplier field
            // is disabled so the owner cannot be changed.
            DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache(
                    this.getModel().getDataEntity().getDynamicObject("supplier").getPkValue(), "bd_supplier");
            Object addressId = this.getModel().getDataEntity().getPkValue();
            // The primary key is compared as a string against the referenced address's "id" text.
            String id = addressId.toString();
            if(supplier != null){
                DynamicObject billaddress = supplier.getDynamicObject("billaddress");
                if (billaddress != null && id.equals(billaddress.getString("id"))) {
                    this.getView().setEnable(false,"supplier");
                } else {
                    DynamicObjectCollection linkmans = supplier.getDynamicObjectCollection("entry_linkman");
                    if (linkmans != null && linkmans.size() > 0) {
                        // The loop stops at the first contact row pointing at this address,
                        // because one match is enough to lock the field.
                        for (DynamicObject linkman : linkmans) {
                            if (linkman.getDynamicObject("associatedaddress")!=null&&id.equals(linkman.getDynamicObject("associatedaddress").getString("id"))){
                                this.getView().setEnable(false,"supplier");
                                break;
                            }
                        }
                    }
                }
            }
        }

        //修改界面不允许修改客戶信息
        if(this.getModel().getDataEntity().getBoolean("iscustomeradd") && this.getModel().getDataEntity().getDynamicObject("customer") != null){
            // An existing customer delivery address, with a non-zero id, gets the whole
            // flexpanelap panel disabled.
            if(this.getModel().getDataEntity().getLong("id") != 0 && this.getModel().getDataEntity().getBoolean("isdeliveryaddress")){
                this.getView().setEnable(false,"flexpanelap");
            }
            // Same lock as for suppliers, except that customers are checked only through their
            // contact rows, not through a bill address.
            DynamicObject customer = BusinessDataServiceHelper.loadSingleFromCache(
                    this.getModel().getDataEntity().getDynamicObject("customer").getPkValue(), "bd_customer");
            Object addressId = this.getModel().getDataEntity().getPkValue();
            String id = addressId.toString();
            if(customer != null){
                DynamicObjectCollection linkmans = customer.getDynamicObjectCollection("entry_linkman");
                if (linkmans != null && linkmans.size() > 0) {
                    for (DynamicObject linkman : linkmans) {
                        if (linkman.getDynamicObject("associatedaddress")!=null&&id.equals(linkman.getDynamicObject("associatedaddress").getString("id"))){
                            this.getView().setEnable(false,"customer");
                            break;
                        }
                    }
                }
            }
        }

        // Params supplied by the opening form are applied after the lock checks above. Each one
        // that is present overwrites the model value and, for owners, disables the field.
        Object supplierid = this.getView().getFormShowParameter().getCustomParam("supplierid");
        Object customerid = this.getView().getFormShowParameter().getCustomParam("customerid");
        Object isSupplier = this.getView().getFormShowParameter().getCustomParam("isSupplier");
        Object isCustomer = this.getView().getFormShowParameter().getCustomParam("isCustomer");
        Object creatOrg = this.getView().getFormShowParameter().getCustomParam("createorg");
        // The id is written to both the plain id field and the picker, and the picker is then
        // locked to that owner.
        if(supplierid != null){
            this.getModel().setValue("supplierid", supplierid);
            this.getModel().setValue("supplier", supplierid);
            this.getView().setEnable(false, "supplier");
        }

        if(customerid != null){
            this.getModel().setValue("customerid", customerid);
            this.getModel().setValue("customer", customerid);
            this.getView().setEnable(false, "customer");
        }

        // Only an actual Boolean true takes effect; a String "true" fails the instanceof test. If
        // both flags are true, the customer block runs last, so iscustomeradd ends up true and
        // issupplieradd false.
        if(isSupplier instanceof Boolean && Boolean.parseBoolean(isSupplier.toString())){
            this.getView().setEnable(false, "issupplieradd");
            this.getView().setEnable(true, "iscustomeradd");
            this.getModel().setValue("issupplieradd",Boolean.TRUE);
            this.getModel().setValue("iscustomeradd",Boolean.FALSE);
        }

        if(isCustomer instanceof Boolean && Boolean.parseBoolean(isCustomer.toString())){
            this.getView().setEnable(true, "issupplieradd");
            this.getView().setEnable(false, "iscustomeradd");
            this.getModel().setValue("issupplieradd",Boolean.FALSE);
            this.getModel().setValue("iscustomeradd",Boolean.TRUE);
        }

        if(creatOrg != null) {
            this.getModel().setValue("createorg", creatOrg);
        }
    }

    @Override
    public void click(EventObject evt) {
        // Clicks on controls other than the save button do nothing.
        Control source = (Control)evt.getSource();

        if(BTNSAVE.equals(source.getKey())) {
            // save
            Map<String, Object> data = new HashMap<>();
            data.put("number", this.getModel().getValue("number"));
            // Multilingual fields are sent only as their current-locale text, and are left out of
            // the map when null.
            OrmLocaleValue name = (OrmLocaleValue)this.getModel().getValue("name");
            if(name != null){
                data.put("name", name.getLocaleValue());
            }
            data.put("linkman", this.getModel().getValue("linkman"));
            OrmLocaleValue phone = (OrmLocaleValue)this.getModel().getValue("phone");
            if(phone != null){
                data.put("phone", phone.getLocaleValue());
            }
            data.put("addemail", this.getModel().getValue("addemail"));
            // Timezone is sent as its name when set; when unset, the null value itself is put
            // under the key.
            data.put("timezone", this.getModel().getValue("timezone") == null ? this.getModel().getValue("timezone") :
                    ((DynamicObject)this.getModel().getValue("timezone")).get("name"));
            data.put("invalid", this.getModel().getValue("invalid"));
            data.put("default", this.getModel().getValue("default"));
            data.put("phonecode", this.getModel().getValue("phonecode"));
            OrmLocaleValue detailaddress = (OrmLocaleValue)this.getModel().getValue("detailaddress");
            if(detailaddress != null){
                data.put("detailaddress", detailaddress.getLocaleValue());
            }
            // The saved address is found by owner id plus number. A non-zero supplierid takes
            // precedence; otherwise the customer path is tried.
            if (this.getModel().getDataEntity().getLong("supplierid") != 0L) {
                QFilter qf1 = new QFilter("supplierid", "=", this.getModel().getValue("supplierid"));
                QFilter qf2 = new QFilter("number", "=", this.getModel().getValue("number"));
                QFilter [] qfs = new QFilter[] {qf1, qf2};
                // If no stored record matches, nothing is returned to the parent and the view
                // stays open.
                DynamicObject address = BusinessDataServiceHelper.loadSingle("bd_address", "id,enable", qfs);
                if(address != null){
                    data.put("id", address.getPkValue());
                    data.put("enable", address.get("enable"));
                    this.getView().returnDataToParent(data);
                    // The view closes only after afterDoOperation has recorded a successful save.
                    // Removing the flag first means a later click on the same thread cannot close
                    // the view on a stale result.
                    if (Boolean.TRUE.equals(currentflag.get())) {
                        currentflag.remove();
                        this.getView().close();
                    }
                }
            } else if (!StringUtils.isEmpty(String.valueOf(this.getModel().getValue("customerid"))) ) {
                // Mirrors the supplier lookup, filtering by customerid instead.
                QFilter qf1 = new QFilter("customerid", "=", this.getModel().getValue("customerid"));
                QFilter qf2 = new QFilter("number", "=", this.getModel().getValue("number"));
                QFilter [] qfs = new QFilter[] {qf1, qf2};
                DynamicObject address = BusinessDataServiceHelper.loadSingle("bd_address", "id,enable",qfs);
                if(address != null){
                    data.put("id", address.getPkValue());
                    data.put("enable", address.get("enable"));
                    this.getView().returnDataToParent(data);
                    if (Boolean.TRUE.equals(currentflag.get())) {
                        currentflag.remove();
                        this.getView().close();
                    }
                }

            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate formOperate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operate = formOperate.getOperateKey();
        // Only the "save" operation touches the flag, and a null operation result leaves it as it
        // was.
        if("save".equals(operate)) {
            if ((afterDoOperationEventArgs.getOperationResult() != null) &&
                    (!afterDoOperationEventArgs.getOperationResult().isSuccess())) {
                // 点击保存后单据保存失败
                currentflag.set(false);
            } else if ((afterDoOperationEventArgs.getOperationResult() != null) &&
                    (afterDoOperationEventArgs.getOperationResult().isSuccess())) {
                // 点击保存后单据保存成功
                currentflag.set(true);
            }
        }

    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Marks the model unchanged so that closing is not treated as leaving unsaved edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        // Setting admindivisiondata here fires propertyChanged again, which lands in the else
        // branch and refreshes phonecode. So one change to admindivision updates both fields.
        if("admindivision".equals(name)){
            this.getModel().setValue("admindivisiondata", this.getModel().getValue("admindivision"));
        }else if("admindivisiondata".equals(name)){
            //行政区划变化后刷新电话区号
            this.getView().updateView("phonecode");
        }
        if ("customer".equals(name)) {
            // customerid follows the picker's primary key and falls back to 0 when the picker is
            // cleared; supplierid below follows the same rule.
            this.getModel().setValue("customerid", this.getModel().getDataEntity().getDynamicObject("customer") == null ? Long.valueOf(0L)
                    : this.getModel().getDataEntity().getDynamicObject("customer").getPkValue());
        }

        if ("supplier".equals(name)) {
            this.getModel().setValue("supplierid",this.getModel().getDataEntity().getDynamicObject("supplier") == null ? Long.valueOf(0L)
                    : this.getModel().getDataEntity().getDynamicObject("supplier").getPkValue());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {

        String fieldKey = event.getProperty().getName();

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Without a data entity there is nothing to filter against, so the picker opens unchanged.
        if (dataEntity == null) {
            return;
        }
        if("supplier".equals(fieldKey) || "customer".equals(fieldKey)) {
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            // The supplier and customer pickers are opened with setShowApproved(false) rather than
            // the default listing.
            showParameter.setShowApproved(false);

        }


    }

    @Override
    public void initImportData(InitImportDataEventArgs e) {
        super.initImportData(e);
        List<Map<String,Object>> datas = e.getSourceDataList();
        // Each import row is routed by its isSupplier text. Only "1" selects the supplier path;
        // any other value, including a missing one, is treated as a customer row.
        for(Map<String,Object> data : datas) {
            String isSupplier = (String)data.get("isSupplier");
            if ("1".equals(isSupplier)) {
                Map<String, Object> supplier = (Map<String, Object>)data.get("supplier");
                if( supplier != null && supplier.size() > 0) {
                    String number = (String)supplier.get("number");
                    Map<String, Object> createOrg = (Map<String, Object>)supplier.get("createorg");
                    String createOrgNumber = createOrg == null ? null : (String)createOrg.get("number");
                    // The owner is resolved in two steps: first the org by number, then the
                    // supplier by number within that org's id. A miss at either step throws a
                    // localized error, which aborts the import. For example, supplier "S01" under
                    // org "O1" needs both records to exist.
                    DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("number", "=", createOrgNumber)});
                    if(org == null){
                        String orgError = String.format(ResManager.loadKDString("组织编码为“%1$s”，创建组织不存在。", "AddressFormPlugin_0", "bd-master-formplugin", new Object[0]), createOrgNumber);
                        throw new KDBizException(orgError);
                    }
                    DynamicObject supplierData = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", new QFilter[]{new QFilter("number", "=", number), new QFilter("createorg", "=", org.getPkValue())});
                    if(supplierData == null){
                        String supplierError = String.format(ResManager.loadKDString("供应商编码为“%1$s”，创建组织编码为“%2$s”的供应商信息不存在。", "AddressFormPlugin_1", "bd-master-formplugin", new Object[0]), number, createOrgNumber);
                        throw new KDBizException(supplierError);
                    }
                    // The resolved id is written into the nested supplier map and also as
                    // supplierid, so the import binds to that exact record.
                    supplier.put("id",supplierData.getPkValue());
                    data.put("supplierid", supplierData.getPkValue());
                }
                // The owner-type flags are set even when the row carries no supplier map.
                data.put("issupplieradd","1");
                data.put("iscustomeradd","0");
            } else {
                Map<String, Object> customer = (Map<String, Object>)data.get("customer");
                if (customer != null && customer.size() > 0) {
                    String number = (String)customer.get("number");
                    Map<String, Object> createOrg = (Map<String, Object>)customer.get("createorg");
                    String createOrgNumber = createOrg == null ? null : (String)createOrg.get("number");
                    // Same two-step lookup as the supplier path, against bd_customer.
                    DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("number", "=", createOrgNumber)});
                    if(org == null){
                        String orgError = String.format(ResManager.loadKDString("组织编码为“%1$s”，创建组织不存在。", "AddressFormPlugin_0", "bd-master-formplugin", new Object[0]), createOrgNumber);
                        throw new KDBizException(orgError);
                    }
                    DynamicObject customerData = BusinessDataServiceHelper.loadSingleFromCache("bd_customer", new QFilter[]{new QFilter("number", "=", number), new QFilter("createorg", "=", org.getPkValue())});
                    if(customerData == null){
                        String customerError = String.format(ResManager.loadKDString("客户编码为“%1$s”，创建组织编码为“%2$s”的客户信息不存在。", "AddressFormPlugin_2", "bd-master-formplugin", new Object[0]), number, createOrgNumber);
                        throw new KDBizException(customerError);
                    }
                    // The resolved customer id is written into the nested map and also as
                    // customerid.
                    customer.put("id",customerData.getPkValue());
                    data.put("customerid", customerData.getPkValue());
                }
                // The customer branch sets the flags the other way round, again even without a
                // customer map.
                data.put("issupplieradd","0");
                data.put("iscustomeradd","1");
            }


        }

    }
}
