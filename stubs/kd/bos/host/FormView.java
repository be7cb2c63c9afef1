// Stand-in of the platform (kd.bos): an open page: controls from the form file, plug-ins, what it shows, and the user actions.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasedataController;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.FilterChangedEvent;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.func.AbstractFuncParamPlugIn;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.FormMetadata;
import kd.bos.metadata.FormMetadata.ControlMeta;
import kd.bos.metadata.FormMetadata.ItemMeta;
import kd.bos.metadata.FormMetadata.StoredEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    static final Map<String, FormView> PAGES = new LinkedHashMap<>();

    private final FormShowParameter param;
    private final FormMetadata meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormModel model;
    private final Map<String, String> cacheValues = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override public String get(String key) { return cacheValues.get(key); }

        @Override public void put(String key, String value) { cacheValues.put(key, value); }
    };
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<String> updated = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Object> filterValues = new HashMap<>();
    private ListShowParameter lastF7;
    private FormOperate lastOperation;
    private Object returnData;
    private boolean returned;
    private boolean closed;

    FormView(FormShowParameter param, FormMetadata meta) {
        this.param = param;
        this.meta = meta;
        this.model = new FormModel(meta.getEntityType(), plugins);
        for (ControlMeta c : meta.getControls().values()) {
            String k = c.getKey();
            controls.put(k, switch (String.valueOf(c.getType())) {
                case "Tab" -> new Tab(k, this, c.getItems());
                case "Container" -> new Container(k, this, c.getItems());
                case "Button" -> new Button(k, this);
                case "EntryGrid" -> new EntryGrid(k, this);
                case "BasedataEdit" -> new BasedataEdit(k, this, c.getRefEntity());
                case "UserEdit" -> new UserEdit(k, this, c.getRefEntity());
                case "ComboEdit" -> new ComboEdit(k, this);
                case "BillList" -> new BillList(k, this);
                case "FilterContainer" -> new FilterContainer(k, this);
                default -> new Control(k, this);
            });
        }
    }

    /** Creates the plug-ins and runs the opening lifecycle; the page opens unchanged. */
    FormView start() {
        PAGES.put(getPageId(), this);
        for (String cls : meta.getPlugins()) {
            AbstractFormPlugin p = (AbstractFormPlugin) Host.newInstance(cls);
            p.setView(this);
            if (p instanceof AbstractFuncParamPlugIn f) {
                f.setFuncId((String) param.getCustomParam("funcId"));
            }
            plugins.add(p);
        }
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        Object pk = param instanceof BillShowParameter b ? b.getPkId() : null;
        if (pk != null && !"0".equals(pk.toString())) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk, meta.getEntityType().getName());
            if (obj == null) {
                throw new IllegalStateException("no record " + pk + " of " + meta.getEntityType().getName());
            }
            model.setDataEntity(obj);
            plugins.forEach(p -> p.afterLoadData(e));
        } else {
            newData();
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        model.setDataChanged(false);
        return this;
    }

    /** A new record (with the form's "newRows" entry rows) in this page, then afterCreateNewData. */
    private void newData() {
        model.setDataEntity(new DynamicObject(meta.getEntityType()));
        meta.getNewRows().forEach((entry, n) -> { for (int i = 0; i < n; i++) { model.getEntryEntity(entry).addNew(); } });
        EventObject e = new EventObject(this);
        new ArrayList<>(plugins).forEach(p -> p.afterCreateNewData(e));
    }

    // ---- IFormView

    @Override public String getPageId() { return param.getPageId(); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Control> T getControl(String key) { return (T) controls.get(key); }

    @Override public IFormView getView(String pageId) { return PAGES.get(pageId); }

    /**
     * Gives the same page as getView in this stub, plug-ins included. The platform gives a view of
     * that page without its plug-ins.
     */
    @Override public IFormView getViewNoPlugin(String pageId) { return PAGES.get(pageId); }

    /**
     * Only the page cache and the model are served in this stub; any other type gives null. The
     * platform's view offers further services by type.
     */
    @Override public <T> T getService(Class<T> type) {
        return type == IPageCache.class ? type.cast(pageCache) : type.isInstance(model) ? type.cast(model) : null;
    }

    @Override public FormShowParameter getFormShowParameter() { return param; }

    @Override public IDataModel getModel() { return model; }

    @Override public void setEnable(Boolean on, String... keys) { Arrays.stream(keys).forEach(k -> enabled.put(k, on)); }

    @Override public void setEnable(Boolean on, int rowIndex, String... keys) { Arrays.stream(keys).forEach(k -> enabled.put(rowIndex + ":" + k, on)); }

    @Override public void setVisible(Boolean on, String... keys) { Arrays.stream(keys).forEach(k -> visible.put(k, on)); }

    @Override public void showSuccessNotification(String msg) { successes.add(msg); }

    @Override public void showTipNotification(String msg) { tips.add(msg); }

    @Override public void showErrorNotification(String msg) { errors.add(msg); }

    /**
     * Only records the message and ignores the options. No answer arrives until a caller runs
     * closeConfirm. The platform shows a message box on the client.
     */
    @Override public void showConfirm(String msg, MessageBoxOptions options) { confirms.add(msg); }

    /** Records the parameter; a form that has a form file opens as a child page. */
    @Override public void showForm(FormShowParameter p) {
        p.setParentPageId(getPageId());
        if (p.getAppId() == null) {
            p.setAppId(param.getAppId());
        }
        shownForms.add(p);
        if (FormMetadata.get(p.getFormId()) != null) {
            Host.open(p);
        }
    }

    @Override public void returnDataToParent(Object data) {
        returnData = data;
        returned = true;
    }

    /**
     * beforeClosed to the plug-ins; unsaved changes that the close checks keep the page open and ask (a confirm);
     * a child that returned data then calls its parent back.
     */
    @Override public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        if (e.isCheckDataChange() && model.isDataChanged()) {
            showConfirm("The data has changed. Close without saving?", MessageBoxOptions.OK);
            return;
        }
        closed = true;
        PAGES.remove(getPageId());
        FormView parent = PAGES.get(param.getParentPageId());
        if (parent != null && returned) {
            parent.callBack(param.getCloseCallBack(), returnData);
        }
    }

    /**
     * Only records the key. The platform sends the control's current state to the client.
     */
    @Override public void updateView(String key) { updated.add(key); }

    /**
     * Does nothing in this stub. In the platform it sends the given view's pending changes to the
     * client.
     */
    @Override public void sendFormAction(IFormView view) { }

    /**
     * beforeDoOperation (may cancel), then the plain operation on the record (on a list: on the selected records),
     * then afterDoOperation; on a list it fails when none of the selected records is stored.
     */
    @Override public OperationResult invokeOperation(String key) {
        FormOperate op = new FormOperate(key, new LocaleString(key), OperateOption.create());
        lastOperation = op;
        BeforeDoOperationEventArgs be = new BeforeDoOperationEventArgs(op);
        new ArrayList<>(plugins).forEach(p -> p.beforeDoOperation(be));
        OperationResult r = new OperationResult();
        if (be.isCancel()) {
            return r;
        }
        String entity = isList() ? meta.getListEntity() : model.getDataEntityType().getName();
        List<DynamicObject> targets = new ArrayList<>();
        // A save or submit with a required field blank fails (the error is shown) and stores nothing.
        List<String> blank = isList() || !List.of("save", "submit").contains(key) ? List.of()
                : meta.getRequired().stream().filter(f -> model.getValue(f) == null || model.getValue(f).toString().isBlank()).toList();
        if (!blank.isEmpty()) {
            showErrorNotification("Required fields are empty: " + blank);
        } else if (isList()) {
            for (ListSelectedRow row : billList().getSelectedRows()) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), entity);
                if (obj != null) {
                    targets.add(obj);
                }
            }
        } else if ("new".equals(key)) {
            newData();
        } else if ("copy".equals(key)) {
            DynamicObject copy = model.getDataEntity().copy();
            clearIds(copy);
            model.setDataEntity(copy);
            EventObject e = new EventObject(this);
            new ArrayList<>(plugins).forEach(p -> p.afterCopyData(e));
        } else {
            targets.add(model.getDataEntity());
        }
        for (DynamicObject obj : targets) {
            apply(key, entity, obj);
            if (obj.getLong("id") != 0L) {
                r.getSuccessPkIds().add(obj.getPkValue());
            }
        }
        if (!isList() && blank.isEmpty() && List.of("save", "saveandnew", "submit", "audit", "unaudit").contains(key)) {
            model.setDataChanged(false);
        }
        r.setSuccess(blank.isEmpty() && (!isList() || !targets.isEmpty()));
        AfterDoOperationEventArgs ae = new AfterDoOperationEventArgs(op, r);
        new ArrayList<>(plugins).forEach(p -> p.afterDoOperation(ae));
        if ("close".equals(key)) {
            close();
        } else if ("saveandnew".equals(key) && r.isSuccess()) {
            newData();
        }
        return r;
    }

    private void apply(String key, String entity, DynamicObject obj) {
        switch (key) {
            case "save", "saveandnew", "submit", "audit", "unaudit" -> {
                if (obj.getDataEntityType().getProperty("status") != null) {
                    obj.set("status", switch (key) { case "submit" -> "B"; case "audit" -> "C"; default -> "A"; });
                }
                BusinessDataServiceHelper.save(obj);
                meta.getStoredEntries().forEach((entry, s) -> storeRows(obj, obj.getDynamicObjectCollection(entry), s));
            }
            case "delete" -> BusinessDataServiceHelper.delete(entity, obj.getPkValue());
            case "enable", "disable" -> {
                obj.set("enable", "enable".equals(key) ? "1" : "0");
                if (obj.getLong("id") != 0L) {
                    BusinessDataServiceHelper.save(obj);
                }
            }
            default -> { }
        }
    }

    // The rows of a stored entry become the saved record's records of the entry's entity (a row's record is reused
    // only when it is the saved record's own, as it is not after a copy); its records without a row are removed.
    private static void storeRows(DynamicObject obj, DynamicObjectCollection rows, StoredEntry s) {
        List<Object> kept = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row.get(s.required()) == null) {
                continue;
            }
            DynamicObject rec = row.getLong(s.id()) == 0L ? null : BusinessDataServiceHelper.loadSingle(row.get(s.id()), s.entity());
            if (rec == null || rec.getLong(s.parent()) != obj.getLong("id")) {
                rec = new DynamicObject(EntityMetadataCache.getDataEntityType(s.entity()));
            }
            for (DynamicProperty p : rec.getDataEntityType().getProperties()) {
                if (!"id".equals(p.getName()) && row.containsProperty(p.getName())) {
                    rec.set(p.getName(), row.get(p.getName()));
                }
            }
            rec.set(s.parent(), obj.getPkValue());
            kept.add(BusinessDataServiceHelper.save(rec)[0]);
            row.set(s.id(), rec.getPkValue());
        }
        BusinessDataServiceHelper.delete(s.entity(), Arrays.stream(BusinessDataServiceHelper.load(s.entity(), "id", new QFilter[] { new QFilter(s.parent(), "=", obj.getPkValue()) }))
                .map(DynamicObject::getPkValue).filter(pk -> !kept.contains(pk)).toArray());
    }

    private static void clearIds(DynamicObject obj) {
        obj.set("id", 0L);
        for (DynamicProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(FormView::clearIds);
            }
        }
    }

    private boolean isList() { return meta.getListEntity() != null; }

    private BillList billList() {
        Control c = controls.get("billlistap");
        return c instanceof BillList b ? b : (BillList) controls.values().stream().filter(x -> x instanceof BillList).findFirst().orElseThrow();
    }

    void callBack(CloseCallBack cb, Object data) {
        if (cb == null) {
            return;
        }
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, cb.getActionId(), data);
        if (cb.getPlugin() instanceof AbstractFormPlugin p && plugins.contains(p)) {
            p.closedCallBack(e);
        } else {
            new ArrayList<>(plugins).forEach(p -> p.closedCallBack(e));
        }
    }

    // ---- user actions

    /** Clicks the first toolbar item of that key (and operation key, when given). */
    public void clickItem(String itemKey, String operationKey) {
        for (ControlMeta c : meta.getControls().values()) {
            for (ItemMeta i : c.getToolbarItems()) {
                if (i.getKey().equals(itemKey) && (operationKey == null || operationKey.equals(i.getOperation()))) {
                    Control bar = controls.get(c.getKey());
                    List<ItemClickListener> ls = new ArrayList<>(bar.getItemClickListeners());
                    BeforeItemClickEvent be = new BeforeItemClickEvent(bar, itemKey, i.getOperation());
                    ls.forEach(l -> l.beforeItemClick(be));
                    if (be.isCancel()) {
                        return;
                    }
                    ItemClickEvent e = new ItemClickEvent(bar, itemKey, i.getOperation());
                    ls.forEach(l -> l.itemClick(e));
                    if (meta.getOperations().contains(i.getOperation())) {
                        invokeOperation(i.getOperation());
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no toolbar item " + itemKey + " in " + meta.getFormId());
    }

    public void clickItem(String itemKey) { clickItem(itemKey, null); }

    /** Clicks a button or control: its listed operation first, then the click listeners. */
    public void click(String key) {
        Control c = controls.get(key);
        String op = meta.getControl(key).getOperation();
        if (op != null && meta.getOperations().contains(op)) {
            invokeOperation(op);
        }
        EventObject e = new EventObject(c);
        new ArrayList<ClickListener>(c.getClickListeners()).forEach(l -> l.click(e));
    }

    public void selectTab(String pageKey) {
        for (Control c : controls.values()) {
            if (c instanceof Tab t && t.getItemKeys().contains(pageKey)) {
                t.activeTab(pageKey);
                TabSelectEvent e = new TabSelectEvent(t, pageKey);
                new ArrayList<TabSelectListener>(t.getTabSelectListeners()).forEach(l -> l.tabSelected(e));
                return;
            }
        }
        throw new IllegalArgumentException("no tab holds " + pageKey);
    }

    public void entryHyperLink(String entryKey, int row, String fieldName) {
        model.setEntryCurrentRowIndex(entryKey, row);
        EntryGrid g = getControl(entryKey);
        HyperLinkClickEvent e = new HyperLinkClickEvent(g, fieldName, row);
        new ArrayList<HyperLinkClickListener>(g.getHyperClickListeners()).forEach(l -> l.hyperLinkClick(e));
    }

    /** billListHyperLinkClick to the list plug-ins; unless cancelled, the record's form opens. */
    public boolean listHyperLink(Object pk, String fieldName) {
        HyperLinkClickArgs a = new HyperLinkClickArgs(billList(), fieldName, pk);
        listPlugins().forEach(p -> p.billListHyperLinkClick(a));
        if (a.isCancel()) {
            return false;
        }
        BillShowParameter b = new BillShowParameter();
        b.setFormId(meta.getListEntity());
        b.setPkId(pk);
        b.setStatus(OperationStatus.EDIT);
        showForm(b);
        return true;
    }

    /** F7 on a base-data field (entry field: focused row); the records offered, or null when cancelled. */
    public List<DynamicObject> f7(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        ListShowParameter lp = ShowFormHelper.createShowListForm(edit.getRefEntity(), false);
        CloseCallBack cb = new CloseCallBack(this, fieldKey);
        cb.setControlKey(fieldKey);
        lp.setCloseCallBack(cb);
        lp.setParentPageId(getPageId());
        lp.setAppId(param.getAppId());
        lastF7 = lp;
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, model.propertyOf(fieldKey), lp);
        new ArrayList<BeforeF7SelectListener>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            return null;
        }
        String ref = lp.getBillFormId();
        List<QFilter> filters = new ArrayList<>();
        if (lp.getListFilterParameter().getQFilters() != null) {
            filters.addAll(lp.getListFilterParameter().getQFilters());
        }
        if (lp.getListFilterParameter().getFilter() != null) {
            filters.add(lp.getListFilterParameter().getFilter());
        }
        FormMetadata refForm = FormMetadata.get(ref);
        if (refForm != null && refForm.getController() != null) {
            List<QFilter> core = new ArrayList<>();
            ((AbstractBasedataController) Host.newInstance(refForm.getController())).buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(lp, core));
            filters.addAll(core);
        }
        if (lp.isShowApproved() && refForm != null && refForm.getEntityType().getProperty("status") != null) {
            filters.add(new QFilter("status", "=", "C"));
        }
        return Arrays.asList(BusinessDataServiceHelper.load(ref, "id", filters.toArray(new QFilter[0])));
    }

    /** F7, then sets the record of that pk into the field if it was offered; false when not. */
    public boolean f7Pick(String fieldKey, Object pk) {
        List<DynamicObject> offered = f7(fieldKey);
        if (offered == null || offered.stream().noneMatch(o -> String.valueOf(o.getPkValue()).equals(String.valueOf(pk)))) {
            return false;
        }
        model.setValue(fieldKey, pk);
        return true;
    }

    /** F7 in the list filter: BeforeFilterF7SelectEvent to the filter containers' listeners. */
    public BeforeFilterF7SelectEvent filterF7(String fieldKey, String refEntity) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldKey, refEntity);
        for (Control c : controls.values()) {
            if (c instanceof FilterContainer fc) {
                new ArrayList<BeforeFilterF7SelectListener>(fc.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(e));
            }
        }
        return e;
    }

    public void changeFilter(String fieldKey, Object value) {
        filterValues.put(fieldKey, value);
        FilterChangedEvent e = new FilterChangedEvent(this, fieldKey, filterValues);
        listPlugins().forEach(p -> p.filterChanged(e));
    }

    /**
     * The event carries only the callback id. The platform's event also tells which button closed
     * the box.
     */
    public void closeConfirm(String callBackId) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId);
        new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(e));
    }

    public void selectRows(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(pks).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        billList().setSelectedRows(rows);
    }

    public void selectEntryRows(String entryKey, int... rows) {
        ((EntryGrid) getControl(entryKey)).getEntryState().setSelectedRows(rows);
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(entryKey, rows[0]);
        }
    }

    public InitImportDataEventArgs importData(List<Map<String, Object>> rows) {
        InitImportDataEventArgs e = new InitImportDataEventArgs(rows);
        new ArrayList<>(plugins).forEach(p -> p.initImportData(e));
        return e;
    }

    /**
     * Every record of the list entity goes to the plug-ins here, whatever filter or selection the
     * list has. The platform's export follows the list's current filter.
     */
    public DynamicObject[] export() {
        AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(this, BusinessDataServiceHelper.load(meta.getListEntity(), "id", null));
        listPlugins().forEach(p -> p.afterQueryOfExport(e));
        return e.getQueryValues();
    }

    /** Confirms a function setting: checkSetting, then getSetting; null (and a tip) when the check fails. */
    public String confirmSetting() {
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractFuncParamPlugIn f) {
                StringBuilder msg = new StringBuilder();
                if (!Boolean.TRUE.equals(f.checkSetting(msg))) {
                    showTipNotification(msg.toString());
                    return null;
                }
                return f.getSetting();
            }
        }
        throw new IllegalStateException("no function parameter plug-in in " + meta.getFormId());
    }

    /** Gives a shown formless child's return data (e.g. a picker's selected rows) to this page's callback. */
    public void deliver(FormShowParameter shown, Object data) { callBack(shown.getCloseCallBack(), data); }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    // ---- what the page shows

    public List<AbstractFormPlugin> getPlugins() { return plugins; }

    public List<String> getTips() { return tips; }

    public List<String> getSuccesses() { return successes; }

    public List<String> getErrors() { return errors; }

    public List<String> getConfirms() { return confirms; }

    /** Keys refreshed by updateView, in order. */
    public List<String> getUpdated() { return updated; }

    public boolean isVisible(String key) { return visible.getOrDefault(key, true); }

    public boolean isEnabled(String key) { return enabled.getOrDefault(key, true); }

    public boolean isEnabled(int row, String key) { return enabled.getOrDefault(row + ":" + key, isEnabled(key)); }

    public List<FormShowParameter> getShownForms() { return shownForms; }

    public ListShowParameter getLastF7() { return lastF7; }

    /** The last operation invoked (key, option variables). */
    public FormOperate getLastOperation() { return lastOperation; }

    public Object getReturnData() { return returnData; }

    public boolean isClosed() { return closed; }
}
