/*
 * Drives the material master data form. It rebuilds the unit conversion entry from stored
 * multi-unit records, saves classification standards, narrows F7 pickers and cascades product
 * hierarchy fields. It also embeds one business info page in each of the tabs inventoryinfo,
 * purchaseinfo, salinfo, mftinfo, inspectinfo and calinfo. Selecting such a tab loads or creates
 * the matching record inside the tab, and the child page id is cached under the tab key. The tab's
 * toolbar then routes new, save, submit and audit through handleTabInfo to that child view after a
 * permission check, while setVisible shows the buttons that fit the record status.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.helper.MaterialServiceHelper;
import kd.bd.master.util.GroupStandardUtils;
import kd.bd.master.util.OperteUtils;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 *基本信息、分类标准；基本单位、基本辅助属性信息（附属信息）
 */
public class MaterialDataFormPlugin extends MasterDataFormPlugin implements TabSelectListener, BeforeF7SelectListener {
    /**
     * Used only to log exceptions thrown while opening a new business info page in handleTabInfo.
     */
    private static Log logger = LogFactory.getLog(MaterialDataFormPlugin.class);
    /**
     * Item key of the unit info entry toolbar; itemClick opens the unit picker when its add row
     * button is clicked.
     */
    public static final String TABPAGE_UNITINFO = "tabpage_unitinfo";
    public static final String TABPAGEAP = "tabpageap";   //单据头Tab

    public static final String BTN_ADDROW = "btn_addrow";
    public static final String NEW_NULL_FID = "0";
    public static final String BTN_SAVESTANDARD = "btn_savestandard"; // 保存分类标准
    public static final String BAR_DELETE = "bar_delete";
    /**
     * Close callback id for the multi-select unit picker opened by showUnitList; closedCallBack
     * matches it to append the picked units.
     */
    public static final String CLOSECALLBACK_SELECTMUS = "selectMUs";
    /**
     * Page cache key that tabSelected writes on every tab switch; beforeDoOperation and
     * afterDoOperation read it to decide whether to move back to the base info tab.
     */
    public static final String PGCACHE_CURSELTABKEY = "CurSelTabKey";
    public static final String ISMATERIALPRECISIONENABLE = "ismaterialprecisionenable";

    public static final String TABPAGEAP_INVENTORY = "inventoryinfo";
    public static final String TABPAGEAP_PURCHASE = "purchaseinfo";
    public static final String TABPAGEAP_SAL = "salinfo";
    public static final String TABPAGEAP_MFT = "mftinfo";
    public static final String TABPAGEAP_BASEINFO = "tabpage_baseinfo";
    /**
     * Custom parameter key that openInfoPage sets to true on every embedded business info page.
     */
    public static final String OPENFROMMATERIAL = "openFromMaterial";
    public static final String PROP_SHOWCREATEORG = "showcreateorg";
    /**
     * Custom parameter key carrying the tab key that hosts the embedded page.
     */
    public static final String CURSELTABKEY = "curseltabkey";
    public static final String ISALLENABLE = "isAllEnable";
    /**
     * Record status values read from a business info record's status field and passed to
     * setVisible: A shows save and submit, B shows audit and unsubmit, C shows unaudit.
     */
    public static final String STATUS_A = "A";
    public static final String STATUS_B = "B";
    public static final String STATUS_C = "C";
    /**
     * Instance helper, used only by beforeF7Select for the groupid picker; the other group
     * standard calls are static.
     */
    private GroupStandardHelper groupStandardHelper = new GroupStandardHelper();

    @Override
    public String getType() {
        return "bd_material";
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        BasedataEdit standardid = (BasedataEdit)this.getControl("standardid");
        standardid.addBeforeF7SelectListener(this);
        BasedataEdit groupid = (BasedataEdit)this.getControl("groupid");
        groupid.addBeforeF7SelectListener(this);
        BasedataEdit auxptyunit = (BasedataEdit) this.getControl("auxptyunit");
        auxptyunit.addBeforeF7SelectListener(this);
        BasedataEdit auxpty = (BasedataEdit) this.getControl("auxpty");
        auxpty.addBeforeF7SelectListener(this);
        BasedataEdit productfamily = (BasedataEdit) this.getControl("productfamily");
        productfamily.addBeforeF7SelectListener(this);
        BasedataEdit productseries = (BasedataEdit) this.getControl("productseries");
        productseries.addBeforeF7SelectListener(this);
        BasedataEdit productmodel = (BasedataEdit) this.getControl("productmodel");
        productmodel.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Runs before the base class handles the operation, so the tab switch and the option
        // variable are already in place when super.beforeDoOperation runs.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("change".equals(operateKey)) {
            String curSelTabKey = this.getPageCache().get(PGCACHE_CURSELTABKEY);
            // When the user changes the material while a business info tab is open, the form is
            // moved back to the base info tab first.
            if ("inventoryinfo".equals(curSelTabKey) || "purchaseinfo".equals(curSelTabKey) || "salinfo".equals(curSelTabKey) || "mftinfo".equals(curSelTabKey) || "inspectinfo".equals(curSelTabKey) || "calinfo".equals(curSelTabKey)) {
                Tab tab = this.getView().getControl("tabap");
                tab.activeTab(TABPAGEAP_BASEINFO);
            }
        }

        /* 修改保存和提交操作，添加操作参数标识是否从表单点击 */
        if ("save".equals(operateKey)
                || "submit".equals(operateKey)){
            operate.getOption().setVariableValue("fromFormView","true");
        }

        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs adoe) {
        String operateKey = adoe.getOperateKey();
        // Save and submit share the else branch; every other key only reaches the unaudit and
        // disable handling below.
        if (!"submit".equals(operateKey) && !"save".equals(operateKey)) {
            if ("unaudit".equals(operateKey)) {
                String curSelTabKey = this.getPageCache().get(PGCACHE_CURSELTABKEY);
                if ("inventoryinfo".equals(curSelTabKey) || "purchaseinfo".equals(curSelTabKey) || "salinfo".equals(curSelTabKey) || "mftinfo".equals(curSelTabKey) || "inspectinfo".equals(curSelTabKey) || "calinfo".equals(curSelTabKey)) {
                    Tab tab = this.getView().getControl("tabap");
                    tab.activeTab(TABPAGEAP_BASEINFO);
                }
            } else if ("disable".equals(operateKey)) {
                String curSelTabKey = this.getPageCache().get(PGCACHE_CURSELTABKEY);
                if ("inventoryinfo".equals(curSelTabKey) || "purchaseinfo".equals(curSelTabKey) || "salinfo".equals(curSelTabKey) || "mftinfo".equals(curSelTabKey) || "inspectinfo".equals(curSelTabKey) || "calinfo".equals(curSelTabKey)) {
                    Tab tab = this.getView().getControl("tabap");
                    tab.activeTab(TABPAGEAP_BASEINFO);
                }

                List<Object> successPkIds = adoe.getOperationResult().getSuccessPkIds();
                // Returning here also skips the visibility refresh and super.afterDoOperation for
                // a disable with no successful record.
                if (successPkIds == null || successPkIds.size() == 0) {
                    return;
                }

                // Passes only the keys that were disabled successfully.
                MaterialServiceHelper.updateMaterialInfo(successPkIds);
            }
        } else {
            // No successful record means nothing was stored, so the unit entry is left as the user
            // sees it; this early return also skips super.afterDoOperation.
            if (adoe.getOperationResult() == null || adoe.getOperationResult().getSuccessPkIds() == null || adoe.getOperationResult().getSuccessPkIds().size() <= 0) {
                return;
            }

            try (TraceSpan span = Tracer.create("MaterialDataFormPlugin", "setUnitConvert")) {
                // Rebuilds the unit conversion entry from what was just stored for this material's
                // key.
                this.setUnitConvert(this.getModel().getDataEntity().getPkValue().toString());
            }
        }

        // Business tab visibility depends on the enable flags and stored records, so it is
        // recomputed after any successful operation that gets this far.
        if (adoe.getOperationResult() != null && adoe.getOperationResult().isSuccess()) {
            this.setMaterialBizInfoVisibility();
        }

        super.afterDoOperation(adoe);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        String operationKey = evt.getOperationKey();
        // Item keys identify which toolbar was clicked, operation keys identify the button within
        // it.
        if (TABPAGE_UNITINFO.equals(itemKey)) {
            switch (operationKey) {
                case BTN_ADDROW:
                    // Only the add row button has an action; the delete button and any other key
                    // fall through to break.
                    this.showUnitList();
                case BAR_DELETE:
                default:
                    break;
            }
        } else if (TABPAGEAP.equals(itemKey)) {
            switch (operationKey) {
                case BTN_SAVESTANDARD:
                    try (TraceSpan span = Tracer.create("MaterialDataFormPlugin", "setSupGroupStandard")) {
                        // A classification standard can only be saved for a material that already
                        // exists in the database.
                        if (!MasterDataHelper.checkMasterDataExist(this.getModel(), this.getType())) {
                            this.getView().showTipNotification(ResManager.loadKDString("请先保存物料。", "MaterialDataFormPlugin_3", "bd-master-formplugin", new Object[0]));
                            return;
                        }

                        // A non-null result is the message to show and stops the save.
                        String result = MasterDataHelper.checkGroupEnable(this.getModel(), this.getView(), this.getType());
                        if (result != null) {
                            this.getView().showTipNotification(result);
                            return;
                        }

                        // The standard is saved only when checkGroupNew reports true for the
                        // current data entity.
                        boolean isGroupNew = (new MasterDataHelper()).checkGroupNew(this.getModel().getDataEntity(), this.getType(), this.getView());
                        if (isGroupNew) {
                            this.setMtGroupStandard(this.getModel(), this.getView());
                        }
                    }
                default:
                    break;
            }
        } else if ("inventoryinfo".equals(itemKey) || "purchaseinfo".equals(itemKey) || "salinfo".equals(itemKey) || "mftinfo".equals(itemKey) || "inspectinfo".equals(itemKey) || "calinfo".equals(itemKey)) {
            try (TraceSpan span = Tracer.create("MaterialDataFormPlugin", "handleTabInfo")) {
                this.handleTabInfo(itemKey, operationKey);
            }
        }

    }

    /**
     * Runs a business info toolbar button against the child view cached under the tab key. New
     * reopens the tab with a blank record, while save, submit and audit run that operation on the
     * child view through handleOperate. The status passed along picks the buttons shown
     * afterwards: audit gives C, submit gives B, and save passes none, which leaves the buttons
     * unchanged.
     */
    private void handleTabInfo(String itemKey, String operationKey) {
        String pageId = this.getPageCache().get(itemKey);
        String entityNumber = this.getEntityNumber(itemKey);
        if (StringUtils.isBlank(entityNumber)) {
            // An unmapped tab only gets its save and submit buttons shown.
            this.setVisible(itemKey, STATUS_A, null);
        } else {
            String operatePermItem;
            switch (operationKey) {
                case "new_calinfo":
                case "new_inspectinfo":
                case "new_inventoryinfo":
                case "new_mftinfo":
                case "new_purchaseinfo":
                case "new_salinfo":
                    try {
                        // Same permission item that save uses for a record that is not yet stored.
                        String permItem = "47156aff000000ac";
                        // The operate name new makes checkPerm test against the request's current
                        // org instead of the child record's create org.
                        boolean checkPermResult = this.checkPerm("new", permItem, pageId, entityNumber);
                        if (!checkPermResult) {
                            break;
                        }

                        this.setVisible(itemKey, STATUS_A, null);
                        // close the previously opened page before opening a new one
                        if (pageId != null && this.getView().getView(pageId) != null) {
                            // Clearing the dirty flag first lets the old page close without
                            // stopping on its unsaved changes; sendFormAction pushes the close to
                            // the client.
                            this.getView().getView(pageId).getModel().setDataChanged(false);
                            this.getView().getView(pageId).invokeOperation("close");
                            this.getView().sendFormAction(this.getView().getView(pageId));
                            pageId = null;
                        }

                        // Opens a blank record in the same tab container; openInfoPage caches the
                        // new page id under the tab key.
                        this.openInfoPage(entityNumber, itemKey, pageId, null, OperationStatus.ADDNEW, false);
                    } catch (Exception ex) {
                        // Errors while reopening are only logged, so the tab may be left without a
                        // page.
                        logger.error(ex);
                    }
                    break;
                case "audit_calinfo":
                case "audit_inspectinfo":
                case "audit_inventoryinfo":
                case "audit_mftinfo":
                case "audit_purchaseinfo":
                case "audit_salinfo":
                    operatePermItem = "47162f66000000ac";
                    this.handleOperate("audit", operatePermItem, pageId, entityNumber, itemKey, STATUS_C);
                    break;
                case "save_calinfo":
                case "save_inspectinfo":
                case "save_inventoryinfo":
                case "save_mftinfo":
                case "save_purchaseinfo":
                case "save_salinfo":
                    operatePermItem = "47156aff000000ac";
                    this.handleOperate("save", operatePermItem, pageId, entityNumber, itemKey, null);
                    break;
                case "submit_calinfo":
                case "submit_inspectinfo":
                case "submit_inventoryinfo":
                case "submit_mftinfo":
                case "submit_purchaseinfo":
                case "submit_salinfo":
                    operatePermItem = "804f6478000000ac";
                    this.handleOperate("submit", operatePermItem, pageId, entityNumber, itemKey, STATUS_B);
            }

        }
    }

    private void handleOperate(String operate, String permItem, String pageId, String entityNumber, String itemKey, String status) {
        // Looks up the child view once; it is null when the tab has no open page.
        IFormView materialBizView = this.getView().getView(pageId);
        if (pageId != null && materialBizView != null) {
            DynamicObject data = this.getView().getView(pageId).getModel().getDataEntity();
            Object pkValue = data.getPkValue();
            // saving an existing record needs the modify permission
            if ("save".equals(operate) && pkValue != null && Long.parseLong(pkValue.toString()) != 0L) {
                permItem = "4715a0df000000ac";
            }
        }

        // The permission item may have been swapped above, so a save of a stored record (key not
        // 0) is checked against a different item than a first save.
        boolean checkPermResult = this.checkPerm(operate, permItem, pageId, entityNumber);
        if (checkPermResult) {
            DynamicObject showcreateorg;
            if (pageId != null && materialBizView != null) {
                // Besides the createorg field tested in checkPerm, the child record must also have
                // showcreateorg filled before any operation runs.
                showcreateorg = materialBizView.getModel().getDataEntity().getDynamicObject(PROP_SHOWCREATEORG);
                if (showcreateorg == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择创建组织。", "MaterialDataFormPlugin_7", "bd-master-formplugin", new Object[0]));
                    return;
                }
            }

            if (pageId != null && materialBizView != null) {
                // The operation runs on the child view, and sendFormAction sends that view's
                // changes to the client because it is not the view handling this event.
                OperationResult invokeOperation = this.getView().getView(pageId).invokeOperation(operate);
                this.getView().sendFormAction(this.getView().getView(pageId));
                // Buttons switch only after success, so a failed submit or audit keeps the
                // previous set.
                if (invokeOperation.isSuccess() && StringUtils.isNotBlank(status)) {
                    this.setVisible(itemKey, status, null);
                }
            }

        }
    }

    /**
     * Returns whether the current user holds permItem on the org dimension for the business info
     * entity. For operations other than new on an open child page, the org is that record's create
     * org. A missing create org fails with a tip. Otherwise the org is the request's current org.
     * A result of 0 from PermissionServiceHelper counts as denied and shows a tip naming the
     * operation, which OperteUtils resolves from the item; any other value counts as granted.
     */
    private boolean checkPerm(String operate, String permItem, String pageId, String entityNumber) {
        boolean result = true;
        IFormView materialBizInfoView = this.getView().getView(pageId);
        long dimObjId = 0L;
        if (materialBizInfoView != null && !"new".equals(operate)) {
            DynamicObject createOrg = materialBizInfoView.getModel().getDataEntity().getDynamicObject("createorg");
            if (createOrg == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择创建组织。", "MaterialDataFormPlugin_7", "bd-master-formplugin", new Object[0]));
                return false;
            }

            dimObjId = createOrg.getLong("id");
        } else {
            dimObjId = RequestContext.get().getOrgId();
        }

        String appNumber = this.getView().getFormShowParameter().getAppId();
        // The app id of this form's show parameter scopes the check, and the user id string from
        // the request context is parsed to long.
        int checkPermissionResult = PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", dimObjId, appNumber, entityNumber, permItem);
        if (checkPermissionResult == 0) {
            String operateName = OperteUtils.getOperteName(permItem);
            this.getView().showTipNotification(String.format(ResManager.loadKDString("该用户在当前业务组织下没有%s权限。", "MaterialDataFormPlugin_5", "bd-master-formplugin", new Object[0]), operateName));
            result = false;
        }

        return result;
    }

    /**
     * Caches the selected tab key, then opens a business info page for a business tab that has no
     * live page yet. It looks for a record whose create org is the material's use org and whose
     * master id is the material key. An existing record opens in edit or view mode depending on
     * the edit permission. With no record, a blank record opens only when the org may create that
     * entity. Returning to a tab that already holds a page does nothing more.
     */
    public void tabSelected(TabSelectEvent evt) {
        String curSelTabKey = evt.getTabKey();
        this.getPageCache().put(PGCACHE_CURSELTABKEY, curSelTabKey);
        if ("inventoryinfo".equals(curSelTabKey) || "purchaseinfo".equals(curSelTabKey) || "salinfo".equals(curSelTabKey) || "mftinfo".equals(curSelTabKey) || "inspectinfo".equals(curSelTabKey) || "calinfo".equals(curSelTabKey)) {
            Object materialId = this.getModel().getDataEntity().getPkValue();
            DynamicObject useOrg = this.getModel().getDataEntity().getDynamicObject("useorg");
            // A material without a use org queries with org id 0.
            Long useOrgId = useOrg == null ? 0L : useOrg.getLong("id");
            String entityNumber = this.getEntityNumber(curSelTabKey);
            String pageId = this.getPageCache().get(curSelTabKey);
            // the business info page is only opened once per tab
            if (pageId == null || this.getView().getView(pageId) == null) {
                List<QFilter> filters = new ArrayList<>(2);
                filters.add(new QFilter("createorg", "=", useOrgId));
                filters.add(new QFilter("masterid", "=", materialId));
                // Only id and status are loaded; status drives which toolbar buttons setVisible
                // shows.
                DynamicObject bizInfo = BusinessDataServiceHelper.loadSingle(entityNumber, "id,status", filters.toArray(new QFilter[0]));
                String appNumber = this.getView().getFormShowParameter().getAppId();
                if (bizInfo != null) {
                    Object bizInfoId = bizInfo.getPkValue();
                    Boolean hasEditOperPermission = MasterDataHelper.hasOperPermission(useOrgId, appNumber, entityNumber, "4715a0df000000ac");
                    // Without edit permission the record opens read-only and setVisible hides all
                    // six buttons of the tab.
                    OperationStatus operStatus = hasEditOperPermission ? OperationStatus.EDIT : OperationStatus.VIEW;
                    this.setVisible(curSelTabKey, bizInfo.getString("status"), operStatus);
                    this.openInfoPage(entityNumber, curSelTabKey, pageId, bizInfoId, operStatus, false);
                } else {
                    Boolean hasNewOperPermission = MasterDataHelper.hasOperPermission(useOrgId, appNumber, entityNumber, "47156aff000000ac");
                    boolean hasOrgPermission = MasterDataHelper.hasOrgPermission(useOrgId, entityNumber);
                    // Both the new permission and the org permission are needed for the buttons;
                    // otherwise the tab is shown in view mode.
                    OperationStatus operStatus = hasNewOperPermission && hasOrgPermission ? OperationStatus.EDIT : OperationStatus.VIEW;
                    this.setVisible(curSelTabKey, STATUS_A, operStatus);
                    // Without org permission no page is opened, so the tab stays empty and the
                    // next selection tries again.
                    if (!hasOrgPermission) {
                        LocaleString entityName = EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName();
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("组织无%1$s创建权限，请检查基础数据管控策略的控制规则是否配置正确。", "MaterialDataFormPlugin_9", "bd-master-formplugin", new Object[0]), entityName.getLocaleValue()));
                        return;
                    }

                    this.openInfoPage(entityNumber, curSelTabKey, pageId, null, OperationStatus.ADDNEW, false);
                }
            }
        }

    }

    /**
     * Shows a business info entity inside the tab container named curSelTabKey, editing dataId
     * when it is given or a blank record otherwise. The show parameter's own page id replaces the
     * pageId argument and is cached under the tab key before showForm. tabSelected and
     * handleTabInfo later use that id to find the child view. Custom parameters pass the material
     * key, create org, use org and base unit, so those three reference fields must be filled.
     */
    private void openInfoPage(String entityNumber, String curSelTabKey, String pageId, Object dataId, OperationStatus operationStatus, boolean isAllEnable) {
        BaseShowParameter lsp = new BaseShowParameter();
        pageId = lsp.getPageId();
        // A null or blank id leaves the primary key unset, so the page opens without loading a
        // stored record.
        if (StringUtils.isNotBlank(dataId)) {
            lsp.setPkId(dataId);
        }

        BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
        lsp.setAppId(baseShowParameter.getAppId());
        lsp.setFormId(entityNumber);
        lsp.getOpenStyle().setTargetKey(curSelTabKey);
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        Map<String, Object> params = new HashMap<>(6);
        params.put(OPENFROMMATERIAL, Boolean.TRUE);
        params.put("materialid", this.getModel().getDataEntity().getPkValue());
        params.put("createorg", this.getModel().getDataEntity().getDynamicObject("createorg").getPkValue());
        params.put("useorg", this.getModel().getDataEntity().getDynamicObject("useorg").getPkValue());
        params.put("baseunit", this.getModel().getDataEntity().getDynamicObject("baseunit").getPkValue());
        params.put(CURSELTABKEY, curSelTabKey);
        params.put(ISALLENABLE, isAllEnable);
        lsp.setCustomParams(params);
        // The parent form id links the embedded page back to this material form.
        lsp.setParentFormId(this.getView().getFormShowParameter().getFormId());
        lsp.setStatus(operationStatus);
        this.getPageCache().put(curSelTabKey, pageId);
        this.getView().showForm(lsp);
    }

    private void setMtGroupStandard(IDataModel model, IFormView view) {
        // Saves the rows of entry_groupstandard for this material; nothing below runs if
        // saveGroupStandard returns false.
        boolean result = GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), this.getType(), view);
        if (result) {
            // Reloads the standards for the material and its use org into the model, then
            // refreshes the standard display through the page cache.
            GroupStandardHelper.setGroupStandard(model.getDataEntity().getPkValue(), MasterDataHelper.getUseOrg(view).toString(), null, model, view, this.getType());
            GroupStandardHelper.setGrouptandard(model, view, this.getPageCache(), this.getType());
            view.showSuccessNotification(ResManager.loadKDString("分类标准保存成功。", "MaterialDataFormPlugin_4", "bd-master-formplugin", new Object[0]));
            // The reload above changes model values, so the dirty flag is cleared to avoid
            // reporting unsaved changes right after a save.
            model.setDataChanged(false);
        }
    }

    /**
     * Opens a multi-select list of measurement units with the units already in the entry
     * preselected. Enabled units are offered, and the base unit is excluded because every row
     * converts into it. The picked rows come back through closedCallBack under
     * CLOSECALLBACK_SELECTMUS and are appended by showUnitInfo.
     */
    private void showUnitList() {
        Object baseunit = this.getModel().getValue("baseunit");
        if (baseunit == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先设置基本单位。", "MaterialDataFormPlugin_0", "bd-master-formplugin", new Object[0]));
        } else {
            ListShowParameter lsp = ShowFormHelper.createShowListForm("bd_measureunits", true, 2);
            int rowCount = this.getModel().getEntryRowCount("entryentity");
            // One slot per entry row; each row's measureunitid supplies the id that is preselected
            // in the list.
            Long[] muids = new Long[rowCount];

            for(int i = 0; i < rowCount; ++i) {
                DynamicObject mu = (DynamicObject)this.getModel().getValue("measureunitid", i);
                muids[i] = mu.getLong("id");
            }

            lsp.setSelectedRows(muids);
            // The list is shown with the tree list F7 form instead of the default list form.
            lsp.setFormId("bos_treelistf7");
            lsp.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_SELECTMUS));
            lsp.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1"));
            lsp.getListFilterParameter().getQFilters().add(new QFilter("id", "!=", ((DynamicObject)baseunit).getPkValue()));
            this.getView().showForm(lsp);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The unit entry is rebuilt from stored data on every bind; setUnitConvert skips it for a
        // material whose key is 0.
        String materialid = this.getModel().getDataEntity().getPkValue().toString();
        this.setUnitConvert(materialid);
        try (TraceSpan span = Tracer.create("MaterialDataFormPlugin", "getPrecisionProperty")) {
            boolean isOpenPrecision = MaterialServiceHelper.getPrecisionProperty();
            // The precision field is shown only when the global precision setting reported by
            // MaterialServiceHelper is on.
            this.getView().setVisible(isOpenPrecision, new String[]{"precision"});
        }

        // Hides the new, save, submit and audit buttons of all six business tabs; tabSelected and
        // handleTabInfo reveal the right ones once a tab holds a page.
        this.getView().setVisible(Boolean.FALSE, new String[]{"new_purchaseinfo", "save_purchaseinfo", "submit_purchaseinfo", "audit_purchaseinfo", "new_inventoryinfo", "save_inventoryinfo", "submit_inventoryinfo", "audit_inventoryinfo", "new_salinfo", "save_salinfo", "submit_salinfo", "audit_salinfo", "new_mftinfo", "save_mftinfo", "submit_mftinfo", "audit_mftinfo", "new_inspectinfo", "save_inspectinfo", "submit_inspectinfo", "audit_inspectinfo", "new_calinfo", "save_calinfo", "submit_calinfo", "audit_calinfo"});
        this.setMaterialBizInfoVisibility();
        // Assumes farmproducts holds a Boolean; deductiblerate is shown only for agricultural
        // products.
        if ((Boolean)this.getModel().getValue("farmproducts")) {
            this.getView().setVisible(true, new String[]{"deductiblerate"});
        } else {
            this.getView().setVisible(false, new String[]{"deductiblerate"});
        }

        super.afterBindData(e);
    }

    /**
     * Each business tab is shown when MaterialServiceHelper decides so from the material, the
     * tab's entity number and, for all tabs except calinfo, the material's enable flag field for
     * it.
     */
    private void setMaterialBizInfoVisibility() {
        DynamicObject material = this.getModel().getDataEntity();
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialinventoryinfo", "enableinv"), new String[]{"inventoryinfo"});
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialpurchaseinfo", "enablepur"), new String[]{"purchaseinfo"});
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialsalinfo", "enablesale"), new String[]{"salinfo"});
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialmftinfo", "enableproduct"), new String[]{"mftinfo"});
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_inspect_cfg", "enableinspect"), new String[]{"inspectinfo"});
        this.getView().setVisible(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialcalinfo", ""), new String[]{"calinfo"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        DynamicObjectCollection doc = null;
        // Only the first entry of the change set is examined, so for entry fields the row comes
        // from the first change.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        if (newValue instanceof DynamicObjectCollection) {
            doc = (DynamicObjectCollection)newValue;
            // Changes whose new value is an empty collection are ignored.
            if (doc == null || doc.size() == 0) {
                return;
            }
        }

        String name = e.getProperty().getName();
        if ("baseunit".equals(name)) {
            // The auxiliary unit is cleared on every base unit change, before the checks below
            // return.
            this.getModel().setValue("auxptyunit", null);
            Object baseunit = this.getModel().getValue("baseunit");
            if (!(baseunit instanceof DynamicObject)) {
                return;
            }

            // When there was no previous base unit, nothing else needs updating; the warning and
            // the row update only apply when one unit replaces another.
            if (!(oldValue instanceof DynamicObject)) {
                return;
            }

            // Informational only: the confirm box uses OK alone and no callback id, and the rows
            // below are updated right away.
            this.getView().showConfirm(ResManager.loadKDString("修改基本单位可能影响单位信息的换算关系，请检查。", "MaterialDataFormPlugin_1", "bd-master-formplugin", new Object[0]), MessageBoxOptions.OK);
            DynamicObjectCollection unitdoc = this.getModel().getEntryEntity("entryentity");
            if (unitdoc == null || unitdoc.isEmpty()) {
                return;
            }

            for(int index = 0; index < unitdoc.size(); ++index) {
                // Every conversion row targets the base unit, so each row's desmuid is pointed at
                // the new one; the numerator and denominator are left as they were.
                this.getModel().setValue("desmuid", this.getModel().getValue("baseunit"), index);
            }
        } else if (!"enableinv".equals(name) && !"enablepur".equals(name) && !"enablesale".equals(name) && !"enableproduct".equals(name) && !"enableinspect".equals(name)) {
            // Turning auxiliary properties off drops only the rows that were never stored.
            if ("isuseauxpty".equals(name) && Boolean.FALSE.equals(newValue)) {
                this.removeUnSaveAuxPtyEntryRows();
            } else if ("materialtype".equals(name) && "9".equals(newValue)) {
                this.getModel().setValue("enableinv", "0");
            } else if ("materialtype".equals(name) && !"1".equals(newValue)) {
                this.getModel().setValue("farmproducts", false);
                this.getModel().setValue("deductiblerate", 0);
            } else if ("farmproducts".equals(name) && (Boolean)newValue) {
                this.getView().setVisible(true, new String[]{"deductiblerate"});
            } else if ("farmproducts".equals(name) && !(Boolean)newValue) {
                this.getView().setVisible(false, new String[]{"deductiblerate"});
                this.getModel().setValue("deductiblerate", 0);
            } else if ("productline".equals(name) && (oldValue != null && !oldValue.equals(newValue) || oldValue == null && newValue != null)) {
                this.getModel().setValue("productfamily", null);
                this.getModel().setValue("productseries", null);
                this.getModel().setValue("productmodel", null);
            } else if ("productfamily".equals(name) && (oldValue != null && !oldValue.equals(newValue) || oldValue == null && newValue != null)) {
                this.getModel().setValue("productseries", null);
                this.getModel().setValue("productmodel", null);
            } else if ("productseries".equals(name) && (oldValue != null && !oldValue.equals(newValue) || oldValue == null && newValue != null)) {
                this.getModel().setValue("productmodel", null);
            }
        } else {
            // An enable flag for inventory, purchase, sales, manufacturing or inspection was
            // toggled; see closeSwitchCheckBizInfo.
            this.closeSwitchCheckBizInfo(name);
        }

    }

    /**
     * Deletes auxiliary property rows whose key is null or 0, that is rows not yet stored. Indexes
     * are collected first and removed in one deleteEntryRows call, so deleting does not shift the
     * indexes still to be visited. Example: row keys 101, 0, 0 give indexes 1 and 2, and only the
     * row with key 101 remains.
     */
    private void removeUnSaveAuxPtyEntryRows() {
        DynamicObjectCollection auxPtyEntry = this.getModel().getEntryEntity("auxptyentry");
        int auxPtyEntrySize = auxPtyEntry.size();
        List<Integer> removeRowIdxList = new ArrayList<>(auxPtyEntrySize);

        for(int i = 0; i < auxPtyEntrySize; ++i) {
            DynamicObject auxPtyRow = auxPtyEntry.get(i);
            Object auxPtyId = auxPtyRow.getPkValue();
            if (auxPtyId == null || NEW_NULL_FID.equals(String.valueOf(auxPtyId))) {
                removeRowIdxList.add(i);
            }
        }

        if (!removeRowIdxList.isEmpty()) {
            int[] removeRowIdxArr = removeRowIdxList.stream().mapToInt(s -> s).toArray();
            this.getModel().deleteEntryRows("auxptyentry", removeRowIdxArr);
        }

    }

    /**
     * Keeps an enable flag on while business info records exist for a saved material. It runs only
     * when the flag was turned off on a material whose key is not blank or 0. A record in the
     * flag's entity with this material as master id brings a tip and sets the flag back to true.
     * Example: unchecking enablepur while a purchase info record exists restores the tick.
     */
    private void closeSwitchCheckBizInfo(String name) {
        String entityNumber = this.getEntityNumber(name);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        boolean isEnabled = this.getModel().getDataEntity().getBoolean(name);
        if (StringUtils.isNotBlank(pkValue) && !NEW_NULL_FID.equals(pkValue.toString()) && !isEnabled) {
            boolean exists = QueryServiceHelper.exists(entityNumber, new QFilter[]{new QFilter("masterid", "=", pkValue)});
            if (exists) {
                this.getView().showTipNotification(ResManager.loadKDString("当前物料存在对应业务信息，不允许关闭。", "MaterialDataFormPlugin_8", "bd-master-formplugin", new Object[0]));
                // beginInit and endInit wrap the restore so that setting the flag back does not
                // raise propertyChanged again.
                this.getModel().beginInit();
                this.getModel().setValue(name, true);
                this.getModel().endInit();
            }
        }

    }

    /**
     * Shows the toolbar buttons of one business tab for a record status. Button keys are the
     * operation name, an underscore and the tab key, so tab salinfo gives new_salinfo,
     * save_salinfo, submit_salinfo, unsubmit_salinfo, audit_salinfo and unaudit_salinfo. View mode
     * hides all six whatever the status. A status other than A, B or C in any other mode changes
     * no button, and the tab is refreshed in every case.
     */
    private void setVisible(String tabpageap, String status, OperationStatus operationStatus) {
        String newOp = "new_" + tabpageap;
        String saveOp = "save_" + tabpageap;
        String submitOp = "submit_" + tabpageap;
        String unsubmitOp = "unsubmit_" + tabpageap;
        String auditOp = "audit_" + tabpageap;
        String unauditOp = "unaudit_" + tabpageap;
        if (OperationStatus.VIEW.equals(operationStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{newOp, saveOp, submitOp, unsubmitOp, auditOp, unauditOp});
        } else if (STATUS_A.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{saveOp, submitOp});
            this.getView().setVisible(Boolean.FALSE, new String[]{newOp, unsubmitOp, auditOp, unauditOp});
        } else if (STATUS_B.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{auditOp, unsubmitOp});
            this.getView().setVisible(Boolean.FALSE, new String[]{newOp, saveOp, submitOp, unauditOp});
        } else if (STATUS_C.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{unauditOp});
            this.getView().setVisible(Boolean.FALSE, new String[]{newOp, submitOp, saveOp, auditOp, auditOp, unsubmitOp});
        }

        this.getView().updateView(tabpageap);
    }

    /**
     * Maps either a business tab key or its enable flag field name to the business info entity
     * number. Example: salinfo and enablesale both give bd_materialsalinfo. calinfo is matched
     * only by its tab key, and any other text returns null, which handleTabInfo tests for blank.
     */
    private String getEntityNumber(String context) {
        if (!"inventoryinfo".equals(context) && !"enableinv".equals(context)) {
            if (!"purchaseinfo".equals(context) && !"enablepur".equals(context)) {
                if (!"salinfo".equals(context) && !"enablesale".equals(context)) {
                    if (!"mftinfo".equals(context) && !"enableproduct".equals(context)) {
                        if (!"inspectinfo".equals(context) && !"enableinspect".equals(context)) {
                            return "calinfo".equals(context) ? "bd_materialcalinfo" : null;
                        } else {
                            return "bd_inspect_cfg";
                        }
                    } else {
                        return "bd_materialmftinfo";
                    }
                } else {
                    return "bd_materialsalinfo";
                }
            } else {
                return "bd_materialpurchaseinfo";
            }
        } else {
            return "bd_materialinventoryinfo";
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);
        String callBackId = mbce.getCallBackId();
        // Only a confirm box raised with callback id baseunit reopens the unit list, as a
        // single-select list with the same callback id for its close.
        if ("baseunit".equals(callBackId)) {
            ListShowParameter createShowListForm = ShowFormHelper.createShowListForm("bd_measureunits", false);
            createShowListForm.setCloseCallBack(new CloseCallBack(this, "baseunit"));
            this.getView().showForm(createShowListForm);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Only the multi-select unit picker from showUnitList is handled here.
        if (CLOSECALLBACK_SELECTMUS.equals(actionId)) {
            try (TraceSpan span = Tracer.create("MaterialDataFormPlugin", "showUnitInfo")) {
                this.showUnitInfo(e);
            }
        }

    }

    /**
     * Appends the units picked in the list that are not yet in the unit entry. Each new row
     * targets the base unit, takes the unit's precision, and copies numerator and denominator from
     * a stored conversion from that unit to the base unit when one exists. batchCreateNewEntryRow
     * appends, so new rows start at index rowCount. Example: 2 existing rows and 3 picks, one
     * already present, give 2 new rows at indexes 2 and 3.
     */
    private void showUnitInfo(ClosedCallBackEvent e) {
        ListSelectedRowCollection col = (ListSelectedRowCollection)e.getReturnData();
        if (col != null && col.size() != 0) {
            int rowCount = this.getModel().getEntryRowCount("entryentity");
            Set<Long> muids = new HashSet<>(rowCount);

            for(int i = 0; i < rowCount; ++i) {
                DynamicObject mu = (DynamicObject)this.getModel().getValue("measureunitid", i);
                muids.add(mu.getLong("id"));
            }

            List<Long> muidsToAdd = new ArrayList<>();
            for (ListSelectedRow row : col) {
                // The list returns primary keys as Long, which is what the set of existing unit
                // ids holds.
                Long muid = (Long)row.getPrimaryKeyValue();
                if (!muids.contains(muid)) {
                    muidsToAdd.add(muid);
                }
            }

            if (muidsToAdd.size() > 0) {
                this.getModel().batchCreateNewEntryRow("entryentity", muidsToAdd.size());
                // A base unit is present here because showUnitList refuses to open the picker
                // without one.
                DynamicObject baseUnit = (DynamicObject)this.getModel().getValue("baseunit");

                for(int i = 0; i < muidsToAdd.size(); ++i) {
                    long srcmuid = muidsToAdd.get(i);
                    long desmuid = baseUnit.getLong("id");
                    this.getModel().setValue("measureunitid", srcmuid, i + rowCount);
                    this.getModel().setValue("desmuid", desmuid, i + rowCount);
                    // Read through the cache; a unit that is not found leaves the row's precision
                    // as created.
                    DynamicObject queryOne = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunits", "precision", new QFilter[]{new QFilter("id", "=", srcmuid)});
                    if (queryOne != null) {
                        this.getModel().setValue("precision", queryOne.get("precision"), i + rowCount);
                    }

                    DynamicObject unitConvert = this.getUnitConvert(srcmuid, desmuid);
                    if (unitConvert != null) {
                        this.getModel().setValue("numerator", unitConvert.get("numerator"), i + rowCount);
                        this.getModel().setValue("denominator", unitConvert.get("denominator"), i + rowCount);
                    }
                }
            }

        }
    }

    /**
     * Looks up the stored conversion from srcmuid to desmuid; null means no such pair exists, and
     * the caller then leaves the ratio fields unset.
     */
    private DynamicObject getUnitConvert(long srcmuid, long desmuid) {
        QFilter[] filters = new QFilter[]{new QFilter("srcmuid", "=", srcmuid), new QFilter("desmuid", "=", desmuid)};
        return BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv", "numerator, denominator, converttype", filters);
    }

    /**
     * Replaces the unit entry with the bd_multimeasureunit rows stored for the material. Each row
     * gets the stored unit, ratio, convert type, application scenario and precision, plus the
     * stored row id in unitconvertid. desmuid is taken from the form's current base unit, not from
     * storage. Rows follow the iteration order of the map returned by loadFromCache. A material
     * key of 0 means not yet saved and leaves the entry untouched.
     */
    private void setUnitConvert(String materialid) {
        if (null != materialid && !NEW_NULL_FID.equals(materialid)) {
            // The entry is cleared only for a saved material, even when no stored rows are found,
            // so a saved material without multi-unit records ends with an empty entry.
            this.getModel().deleteEntryData("entryentity");
            QFilter[] filters = new QFilter[]{new QFilter("materialid", "=", Long.valueOf(materialid))};
            String selectFields = "id,measureunitid.id,denominator,numerator,converttype,appscen,precision";
            Map<Object, DynamicObject> multimeasureunits = BusinessDataServiceHelper.loadFromCache("bd_multimeasureunit", selectFields, filters);
            if (multimeasureunits != null && multimeasureunits.size() > 0) {
                this.getModel().batchCreateNewEntryRow("entryentity", multimeasureunits.size());
                int index = 0;

                for(Iterator<DynamicObject> unitIterator = multimeasureunits.values().iterator(); unitIterator.hasNext(); ++index) {
                    DynamicObject object = unitIterator.next();
                    this.getModel().setValue("measureunitid", object.get("measureunitid.id"), index);
                    this.getModel().setValue("denominator", object.get("denominator"), index);
                    this.getModel().setValue("numerator", object.get("numerator"), index);
                    this.getModel().setValue("converttype", object.get("converttype"), index);
                    this.getModel().setValue("appscen", object.get("appscen"), index);
                    this.getModel().setValue("desmuid", this.getModel().getValue("baseunit"), index);
                    this.getModel().setValue("precision", object.get("precision"), index);
                    this.getModel().setValue("unitconvertid", object.get("id"), index);
                }
            }

        }
    }

    /**
     * Adds filters or checks before an F7 list opens for the fields registered in
     * registerListener. Nothing is added while the material has no key. The product family, series
     * and model lists are narrowed to entries whose hierarchy parent is the hierarchy of the level
     * above. That filter is added only when the level above is chosen and carries a
     * producthierarchy value; otherwise the list opens unfiltered.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        Object materialId = this.getModel().getDataEntity().getPkValue();
        if (materialId == null) {
            return;
        }

        if ("auxptyunit".equals(fieldKey)) {
            DynamicObject baseUnit = (DynamicObject)this.getModel().getValue("baseunit");
            if (baseUnit == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先设置基本单位。", "MaterialDataFormPlugin_0", "bd-master-formplugin", new Object[0]));
                // Cancelling stops the picker from opening, since auxiliary units are offered
                // relative to the base unit.
                e.setCancel(true);
                return;
            }

            // GroupStandardUtils turns the base unit object into the id that the auxiliary unit
            // filter needs.
            Long baseUnitId = GroupStandardUtils.getDataByType(baseUnit);
            MaterialServiceHelper.addAuxptyUnitbeforeF7Select(this.getModel(), e, baseUnitId);
        } else if ("auxpty".equals(fieldKey)) {
            MaterialServiceHelper.addAuxptyInfobeforeF7Select(this.getModel(), e);
        } else if ("standardid".equals(fieldKey)) {
            GroupStandardHelper.addGroupStandardbeforeF7Select(this.getModel(), this.getType(), e);
        } else if ("groupid".equals(fieldKey)) {
            this.groupStandardHelper.addGroupbeforeF7Select(this.getModel(), e, this.getType());
        } else if (("productfamily".equals(fieldKey) && this.getModel().getDataEntity().getDynamicObject("productline") != null && this.getModel().getDataEntity().getDynamicObject("productline").containsProperty("producthierarchy") && this.getModel().getDataEntity().getDynamicObject("productline").getDynamicObject("producthierarchy") != null)) {
            QFilter qfilter = new QFilter("producthierarchy.parent", "in", this.getModel().getDataEntity().getDynamicObject("productline").getDynamicObject("producthierarchy").getPkValue());
            ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qfilter);
        } else if (("productseries".equals(fieldKey) && this.getModel().getDataEntity().getDynamicObject("productfamily") != null && this.getModel().getDataEntity().getDynamicObject("productfamily").containsProperty("producthierarchy") && this.getModel().getDataEntity().getDynamicObject("productfamily").getDynamicObject("producthierarchy") != null)) {
            QFilter qfilter = new QFilter("producthierarchy.parent", "in", this.getModel().getDataEntity().getDynamicObject("productfamily").getDynamicObject("producthierarchy").getPkValue());
            ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qfilter);
        } else if (("productmodel".equals(fieldKey) && this.getModel().getDataEntity().getDynamicObject("productseries") != null && this.getModel().getDataEntity().getDynamicObject("productseries").containsProperty("producthierarchy") && this.getModel().getDataEntity().getDynamicObject("productseries").getDynamicObject("producthierarchy") != null)) {
            QFilter qfilter = new QFilter("producthierarchy.parent", "in", this.getModel().getDataEntity().getDynamicObject("productseries").getDynamicObject("producthierarchy").getPkValue());
            ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qfilter);
        }

    }

    /**
     * Fills the unit entry of a copied material with the unit conversion rows of the source
     * material. The source id comes from copyMatId in the parent page's cache, or from this page's
     * cache when the parent has none. The entry is replaced only when the source has stored rows.
     * desmuid points at this form's base unit and unitconvertid keeps the source row's id.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        // Without a parent view nothing is copied and the entry stays as the copy produced it.
        if (parentView != null) {
            IPageCache pageCache = parentView.getService(IPageCache.class);
            String copyMatId = pageCache.get("copyMatId");
            if (copyMatId == null) {
                copyMatId = this.getPageCache().get("copyMatId");
            }

            String selectFields = "id,measureunitid.id,denominator,numerator,converttype,appscen,precision";
            Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_multimeasureunit", selectFields, new QFilter[]{new QFilter("materialid", "=", Long.valueOf(copyMatId))});
            if (datas != null && datas.size() != 0) {
                this.getModel().deleteEntryData("entryentity");
                this.getModel().batchCreateNewEntryRow("entryentity", datas.size());
                int i = 0;
                DynamicObject baseUnit = (DynamicObject)this.getModel().getValue("baseunit");

                for(Iterator<Map.Entry<Object, DynamicObject>> entryIterator = datas.entrySet().iterator(); entryIterator.hasNext(); ++i) {
                    Map.Entry<Object, DynamicObject> map = entryIterator.next();
                    this.getModel().setValue("denominator", map.getValue().get("denominator"), i);
                    this.getModel().setValue("measureunitid", map.getValue().get("measureunitid.id"), i);
                    this.getModel().setValue("numerator", map.getValue().get("numerator"), i);
                    this.getModel().setValue("desmuid", baseUnit.getLong("id"), i);
                    this.getModel().setValue("converttype", map.getValue().get("converttype"), i);
                    this.getModel().setValue("appscen", map.getValue().get("appscen"), i);
                    this.getModel().setValue("precision", map.getValue().get("precision"), i);
                    this.getModel().setValue("unitconvertid", map.getValue().get("id"), i);
                }

            }
        }
    }
}
