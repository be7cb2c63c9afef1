/*
 * Drives the supplier master-data form ("bd_supplier") through the form lifecycle. On
 * initialization it hides or locks the business-partner area depending on whether partner support
 * is enabled, and registerListener makes this plugin the F7 listener for the address, purchaser,
 * standard and group fields, which beforeF7Select then filters or parameterizes. Toolbar clicks
 * either save group standards after a chain of checks or hand address operations to AddressHelper,
 * and address-number hyperlinks open the address form modally. During import, billing and contact
 * addresses given by number are resolved to primary keys, and rows that cannot be resolved get
 * cancel messages. The bizfunction value decides which of three related-supplier fields are
 * enabled, both after binding and whenever it changes.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.master.helper.AddressHelper;
import kd.bd.master.helper.BankInfoDataInitHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.util.FormShowParameterUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own BeforeF7SelectListener, so the field registrations in registerListener route
 * back to beforeF7Select here.
 */
public class SupplierFormPlugin extends MasterDataBaseFormPlugin implements BeforeF7SelectListener {
    /**
     * Instance helper, used only for the group F7 filter; every other GroupStandardHelper call in
     * this class is static.
     */
    private GroupStandardHelper groupStandardHelper = new GroupStandardHelper();

    @Override
    public String getType() {
        // Entity key passed as the type argument to the master-data and group-standard helpers
        // throughout this class.
        return "bd_supplier";
    }

    @Override
    public void initialize() {
        super.initialize();
        // With partner support off, the bizpartner field is hidden and every control inside the
        // fieldsetpanelap2 container is disabled; the container lookup is null-checked because the
        // layout may not include it.
        if (!BizpartnerHelper.isEnablepartner()) {
            getView().setVisible(Boolean.FALSE, new String[]{"bizpartner"});
            Container ctr = (Container) getControl("fieldsetpanelap2");
            if (ctr != null) {
                for (Control ct : ctr.getItems()) {
                    getView().setEnable(Boolean.FALSE, new String[]{ct.getKey()});
                }
            }
        } else {
            // With partner support on, the field is shown but made optional.
            getView().setVisible(Boolean.TRUE, new String[]{"bizpartner"});
            ((BasedataEdit) getView().getControl("bizpartner")).setMustInput(false);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each lookup is null-checked so a layout without the field skips registration; a field
        // that is not registered never reaches beforeF7Select.
        BasedataEdit billaddressEdit = (BasedataEdit) this.getView().getControl("billaddress");
        if (billaddressEdit != null) {
            billaddressEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit associatedaddress = (BasedataEdit) this.getView().getControl("associatedaddress");
        if (associatedaddress != null) {
            associatedaddress.addBeforeF7SelectListener(this);
        }

        UserEdit userEdit = (UserEdit) getControl("purchaserid");
        if (userEdit != null) {
            userEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit standardid = (BasedataEdit) getControl("standardid");
        if (standardid != null) {
            standardid.addBeforeF7SelectListener(this);
        }
        BasedataEdit groupid = (BasedataEdit) getControl("groupid");
        if (groupid != null) {
            groupid.addBeforeF7SelectListener(this);
        }
        // Hyperlink clicks on the address grid are delivered to hyperLinkClick below.
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entry_address");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        String operationKey = evt.getOperationKey();
        // Saving a group standard passes three guards in order: the supplier must already be
        // saved, group use must be enabled (a non-null result is the message to show), and
        // checkGroupNew must return true; only then is anything written.
        if ("tabpageap".equals(key) && "btn_savestandard".equals(operationKey)) {
            // try-with-resources closes the trace span on the early returns as well.
            try (TraceSpan span = Tracer.create("SupplierFormPlugin", "setSupGroupStandard")) {
                if (!MasterDataHelper.checkMasterDataExist(this.getModel(), this.getType())) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u4fdd\u5b58\u4f9b\u5e94\u5546\u3002", "Supplier2FormPlugin_15", "bd-master-formplugin", new Object[0]));
                    return;
                }
                String result = MasterDataHelper.checkGroupEnable(this.getModel(), this.getView(), this.getType());
                if (result != null) {
                    this.getView().showTipNotification(result);
                    return;
                }
                boolean isGroupNew = (new MasterDataHelper()).checkGroupNew(this.getModel().getDataEntity(), this.getType(), this.getView());
                if (isGroupNew) {
                    this.setSupGroupStandard(this.getModel(), this.getView());
                }
            }
        } else if ("tabpageap_address".equals(key)) {
            try {
                AddressHelper.addressOperate(operationKey, this, this.getModel(), this.getView(), "bd_supplier");
            } catch (KDBizException e) {
                getView().showErrorNotification(e.getMessage());
            }
        }
    }

    /**
     * Reloads the group standard data only after the helper reports a successful save, then shows
     * a success tip.
     */
    private void setSupGroupStandard(IDataModel model, IFormView view) {
        boolean result = GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), this.getType(), view);
        if (result) {
            GroupStandardHelper.setGroupStandard(model.getDataEntity().getPkValue(), MasterDataHelper.getUseOrg(view).toString(), null, model, view, this.getType());
            GroupStandardHelper.setGrouptandard(model, view, this.getPageCache(), this.getType());
            view.showSuccessNotification(ResManager.loadKDString("\u5206\u7c7b\u6807\u51c6\u4fdd\u5b58\u6210\u529f\u3002", "Supplier2FormPlugin_16", "bd-master-formplugin", new Object[0]));
            // Marks the model unchanged, because the edits the user made have already been written
            // by the helper.
            model.setDataChanged(false);
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The combo keeps its designed items when the helper returns null or an empty list;
        // otherwise the loaded list replaces them.
        List<ComboItem> items = BankInfoDataInitHelper.getBankAccountTypeComboList();
        ComboEdit operCombo = (ComboEdit) this.getControl("bankaccounttype");
        if (items != null && !items.isEmpty()) {
            operCombo.setComboItems(items);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String fieldKey = event.getProperty().getName();
        // All filtering is skipped when the record has a null primary key, so the selectors then
        // open without these restrictions.
        Object supplierid = this.getModel().getDataEntity().getPkValue();
        if (supplierid != null) {
            if ("billaddress".equals(fieldKey) || "associatedaddress".equals(fieldKey)) {
                // Limits the address list to addresses of this supplier whose invalid flag is "0";
                // the cast assumes the F7 opens a list form.
                QFilter qf1 = new QFilter("supplierid", "=", String.valueOf(supplierid));
                QFilter qf2 = new QFilter("invalid", "=", "0");
                List<QFilter> qfs = new ArrayList<>();
                qfs.add(qf1);
                qfs.add(qf2);
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                showParameter.getListFilterParameter().setQFilters(qfs);
            } else if ("purchaserid".equals(fieldKey)) {
                FormShowParameter param = event.getFormShowParameter();
                // The purchaser selector is told through a custom parameter not to show partners.
                param.setCustomParam("isShowPartner", Boolean.FALSE);
            } else if ("standardid".equals(fieldKey)) {
                GroupStandardHelper.addGroupStandardbeforeF7Select(this.getModel(), this.getType(), event);
            } else if ("groupid".equals(fieldKey)) {
                this.groupStandardHelper.addGroupbeforeF7Select(this.getModel(), event, this.getType());
            }

        }
    }

    /**
     * Reached through the hyperlink listener on entry_address; opens the address named by the
     * current row's addid as a modal form in edit status.
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        if ("addnumber".equals(fieldName)) {
            Object addressid = this.getModel().getValue("addid");
            BillShowParameter formShowParameter = FormShowParameterUtil.createFormShowParameter("bd_address", addressid, ResManager.loadKDString("\u5730\u5740", "SupplierAddressFormPlugin_1", "bd-master-formplugin", new Object[0]), ShowType.Modal, OperationStatus.EDIT);
            // The close callback is tagged "supplieraddress" so the returning form can be
            // recognized by that key.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "supplieraddress"));
            formShowParameter.setCustomParam("isSupplier", true);
            formShowParameter.setCustomParam("isCustomer", false);
            // Calls toString on the supplier's primary key, so the record must have one before
            // this link is used.
            formShowParameter.setCustomParam("supplierid", getModel().getDataEntity().getPkValue().toString());
            getView().showForm(formShowParameter);
        }

    }

    @Override
    public void initImportData(InitImportDataEventArgs e) {
        super.initImportData(e);
        // Each import row is resolved on its own, and problems are reported with addCancelMessage
        // against that row (and, for contacts, the contact index) rather than thrown.
        List<Map<String, Object>> datas = e.getSourceDataList();
        for (int row = 0; row < datas.size(); ++row) {
            List linkmans = (List) datas.get(row).get("entry_linkman");
            Map fbilladdress = (Map) datas.get(row).get("billaddress");
            // String.valueOf turns a missing value into the text "null", which is why the checks
            // below compare against "null" as well as testing for empty.
            String id = String.valueOf(datas.get(row).get("id"));
            String number = String.valueOf(datas.get(row).get("number"));
            Map<String, Object> creatOrg = (Map<String, Object>) datas.get(row).get("createorg");
            if (fbilladdress != null) {
                // A supplier id in the row is used directly; otherwise the supplier is found by
                // its number plus the creating organization's number. Example: no id, number
                // "S01", createorg {number: "O1"} → org "O1" is loaded → the supplier with number
                // "S01" under that org → the address with the billing address's number under that
                // supplier → its key is written back.
                if (!"null".equals(id) && !StringUtils.isEmpty(id)) {
                    DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address", new QFilter[]{new QFilter("supplierid", "=", id), new QFilter("number", "=", fbilladdress.get("number"))});
                    if (address == null) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u8f93\u5165\u7684\u5f00\u7968\u5730\u5740\u4fe1\u606f\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_5", "bd-master-formplugin", new Object[0]));
                        // A failed billing address skips the rest of the row, so its contacts are
                        // not checked either.
                        continue;
                    }
                    // The resolved key is stored as a Long in the same map the import will read.
                    fbilladdress.put("id", Long.valueOf(address.getPkValue().toString()));
                    datas.get(row).put("billaddress", fbilladdress);
                } else {
                    // Without an id, both the supplier number and a non-empty createorg map are
                    // required.
                    if ("null".equals(number) || StringUtils.isEmpty(number) || creatOrg == null || creatOrg.size() <= 0) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u8bf7\u5f55\u5165\u4f9b\u5e94\u5546\u5185\u7801\u6216\u8005\u5f55\u5165\u4f9b\u5e94\u5546\u7f16\u7801\u548c\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u3002", "SupplierFormPlugin_1", "bd-master-formplugin", new Object[0]));
                        continue;
                    }
                    String orgnumber = String.valueOf(creatOrg.get("number"));
                    if ("null".equals(orgnumber) || StringUtils.isEmpty(orgnumber)) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u8bf7\u5f55\u5165\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u7f16\u7801\u3002", "SupplierFormPlugin_2", "bd-master-formplugin", new Object[0]));
                        continue;
                    }
                    DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("number", "=", orgnumber)});
                    if (org == null) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_3", "bd-master-formplugin", new Object[0]));
                        continue;
                    }
                    DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", new QFilter[]{new QFilter("number", "=", number), new QFilter("createorg", "=", org.getPkValue())});
                    if (supplier == null) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u4f9b\u5e94\u5546\u6570\u636e\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_4", "bd-master-formplugin", new Object[0]));
                        continue;
                    }
                    DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address", new QFilter[]{new QFilter("supplierid", "=", supplier.getPkValue().toString()), new QFilter("number", "=", fbilladdress.get("number"))});
                    if (address == null) {
                        e.addCancelMessage(row, 0, 0, ResManager.loadKDString("\u8f93\u5165\u7684\u5f00\u7968\u5730\u5740\u4fe1\u606f\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_5", "bd-master-formplugin", new Object[0]));
                        continue;
                    }
                    fbilladdress.put("id", Long.valueOf(address.getPkValue().toString()));
                    datas.get(row).put("billaddress", fbilladdress);
                }
            }
            // Contacts repeat the same resolution for their associated address, but a failure
            // moves on to the next contact rather than the next row, and the org and supplier
            // lookups are redone for each contact.
            if (linkmans != null && linkmans.size() > 0) {
                for (int i = 0; i < linkmans.size(); ++i) {
                    Map<String, Object> lk = (Map) linkmans.get(i);
                    Map<String, Long> associatedaddress = (Map) lk.get("associatedaddress");
                    if (associatedaddress != null) {
                        if (!"null".equals(id) && !StringUtils.isEmpty(id)) {
                            DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address", new QFilter[]{new QFilter("supplierid", "=", id), new QFilter("number", "=", associatedaddress.get("number"))});
                            if (address == null) {
                                e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u8f93\u5165\u7684\u5173\u8054\u5730\u5740\u4fe1\u606f\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_0", "bd-master-formplugin", new Object[0]));
                            } else {
                                associatedaddress.put("id", Long.valueOf(address.getPkValue().toString()));
                                ((Map) linkmans.get(i)).put("associatedaddress", associatedaddress);
                            }
                        } else if (!"null".equals(number) && !StringUtils.isEmpty(number) && creatOrg != null && creatOrg.size() > 0) {
                            String orgnumber = String.valueOf(creatOrg.get("number"));
                            if ("null".equals(orgnumber) || StringUtils.isEmpty(orgnumber)) {
                                e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u8bf7\u5f55\u5165\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u7f16\u7801\u3002", "SupplierFormPlugin_2", "bd-master-formplugin", new Object[0]));
                                continue;
                            }
                            DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("number", "=", orgnumber)});
                            if (org == null) {
                                e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_3", "bd-master-formplugin", new Object[0]));
                                continue;
                            }
                            DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", new QFilter[]{new QFilter("number", "=", number), new QFilter("createorg", "=", org.getPkValue())});
                            if (supplier == null) {
                                e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u4f9b\u5e94\u5546\u6570\u636e\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_4", "bd-master-formplugin", new Object[0]));
                                continue;
                            }
                            DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address", new QFilter[]{new QFilter("supplierid", "=", supplier.getPkValue().toString()), new QFilter("number", "=", associatedaddress.get("number"))});
                            if (address == null) {
                                e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u8f93\u5165\u7684\u5173\u8054\u5730\u5740\u4fe1\u606f\u4e0d\u5b58\u5728\u3002", "SupplierFormPlugin_0", "bd-master-formplugin", new Object[0]));
                            } else {
                                associatedaddress.put("id", Long.valueOf(address.getPkValue().toString()));
                                ((Map) linkmans.get(i)).put("associatedaddress", associatedaddress);
                            }
                        } else {
                            // Reached when the row has neither an id nor both a supplier number
                            // and a createorg map.
                            e.addCancelMessage(row, i, 0, ResManager.loadKDString("\u8bf7\u5f55\u5165\u4f9b\u5e94\u5546\u5185\u7801\u6216\u8005\u5f55\u5165\u4f9b\u5e94\u5546\u7f16\u7801\u548c\u4f9b\u5e94\u5546\u521b\u5efa\u7ec4\u7ec7\u3002", "SupplierFormPlugin_1", "bd-master-formplugin", new Object[0]));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Each of the three related-supplier fields is disabled when bizfunction contains its code
        // ("2" invoice, "3" receiving, "4" deliver) and enabled otherwise; matching is by
        // substring. An empty or null value disables all three. Example: a value containing "2"
        // but neither "3" nor "4" disables invoicesupplierid and enables the other two.
        String bizfunction = (String)this.getModel().getValue("bizfunction");
        if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("2")) {
            this.getView().setEnable(true, new String[]{"invoicesupplierid"});
        } else {
            this.getView().setEnable(false, new String[]{"invoicesupplierid"});
        }

        if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("3")) {
            this.getView().setEnable(true, new String[]{"receivingsupplierid"});
        } else {
            this.getView().setEnable(false, new String[]{"receivingsupplierid"});
        }

        if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("4")) {
            this.getView().setEnable(true, new String[]{"deliversupplierid"});
        } else {
            this.getView().setEnable(false, new String[]{"deliversupplierid"});
        }
        
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = e.getChangeSet()[0].getNewValue();
        if("bizfunction".equals(propName)) {
            // Clearing bizfunction empties all three related-supplier fields and enables them,
            // unlike afterBindData, which disables them for an empty value.
            if (newValue == null) {
                this.getModel().setValue("invoicesupplierid", null);
                this.getModel().setValue("receivingsupplierid", null);
                this.getModel().setValue("deliversupplierid", null);
                this.getView().setEnable(true, new String[]{"invoicesupplierid"});
                this.getView().setEnable(true, new String[]{"receivingsupplierid"});
                this.getView().setEnable(true, new String[]{"deliversupplierid"});
            }else{
                // A missing code clears that field's value and enables it; a present code disables
                // the field and keeps its current value. A non-null empty value falls into the
                // disabling branches.
                if(kd.bos.util.StringUtils.isNotEmpty(newValue.toString()) && !newValue.toString().contains("2")){
                    this.getModel().setValue("invoicesupplierid", null);
                    this.getView().setEnable(true, new String[]{"invoicesupplierid"});
                }else{
                    this.getView().setEnable(false, new String[]{"invoicesupplierid"});
                }
                if(kd.bos.util.StringUtils.isNotEmpty(newValue.toString()) && !newValue.toString().contains("3")){
                    this.getModel().setValue("receivingsupplierid", null);
                    this.getView().setEnable(true, new String[]{"receivingsupplierid"});
                }else{
                    this.getView().setEnable(false, new String[]{"receivingsupplierid"});
                }
                if(kd.bos.util.StringUtils.isNotEmpty(newValue.toString())&& !newValue.toString().contains("4")){
                    this.getModel().setValue("deliversupplierid", null);
                    this.getView().setEnable(true, new String[]{"deliversupplierid"});
                }else{
                    this.getView().setEnable(false, new String[]{"deliversupplierid"});
                }
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        super.tabSelected(event);
        String tabKey = event.getTabKey();
        // Showing either the business or the invoice tab re-sends the three related-supplier
        // fields to the view.
        if ("tabpageap_biz".equals(tabKey) || "tabpageap_inv".equals(tabKey)) {
            getView().updateView("invoicesupplierid");
            getView().updateView("receivingsupplierid");
            getView().updateView("deliversupplierid");
        }
    }

}
