/*
 * Runs the supplier list's toolbar and export behaviour. Toolbar clicks can open the batch group
 * assignment, the group import or the batch field update. The individuation click is cancelled
 * when any selected supplier has type "4". After a successful changebizpartner operation it opens
 * a business partner picker, and the picker's close callback writes the chosen partner to the
 * selected suppliers. Group assignment and the partner change both first require every selected
 * supplier to share one create org equal to the page cache "createOrg". Export rows are enriched
 * with group standard data before they are written.
 */
package kd.bd.master.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bd.master.helper.BatchUpdFieldHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bd.master.helper.GroupstandardQueryHelper;
import kd.bd.master.util.FormShowParameterUtil;
import kd.bd.master.util.GroupStandardUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 供应商列表插件
 */
public class SupplierDataListPlugin extends MasterDataListBaseFormPlugin {
    private static final Log log = LogFactory.getLog(SupplierDataListPlugin.class);
    private static final String IMPORTDATAGROUP = "importdatagroup";
    /**
     * afterQueryOfExport calls getGroupStand once for all exported rows, then setExportGroupStand
     * for each row, on this per-instance helper.
     */
    private GroupstandardQueryHelper groupstandardQueryHelper = new GroupstandardQueryHelper();
    private BizpartnerHelper bizpartnerHelper = new BizpartnerHelper();
    @Override
    protected String getType() {
        return "bd_supplier";
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        // The base class handles the click first; the supplier-specific keys below are handled
        // after it.
        super.itemClick(evt);
        final String itemkey = evt.getItemKey();
        final BillList billList = (BillList)this.getView().getControl("billlistap");
        final ListSelectedRowCollection rows = billList.getSelectedRows();
        String entity = "bd_supplier";
        // Lower-casing with a fixed English locale makes key matching case-insensitive and
        // independent of the default locale; any key not listed falls through with no action.
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            case "btn_batchgroup": {
                this.addGroup(rows, entity);
                break;
            }
            case IMPORTDATAGROUP: {
                this.showGroup();
                break;
            }
            case "bar_batchupdate": {
                // The span wraps only the form opening.
                try (TraceSpan span = Tracer.create("SupplierDataListPlugin", "itemClick:BatchUpdFieldHelper.showBatchUpdForm")) {
                    // Logs the entity and the selection count before the batch update form opens.
                    log.info("open BatchUpdForm, entity number: " + entity + ", selected record num: " + rows.size());
                    BatchUpdFieldHelper.showBatchUpdForm(this.getView(), this.getPageCache(), entity, rows);
                }
                break;
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final FormOperate oper = (FormOperate)afterDoOperationEventArgs.getSource();
        // Acts only when the changebizpartner operation succeeded, so a failed operation never
        // opens the partner picker.
        if ("changebizpartner".equals(oper.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            final BillList billList = (BillList)this.getView().getControl("billlistap");
            // The selection is read again from the list at this point, after the operation has
            // run.
            final ListSelectedRowCollection rows = billList.getSelectedRows();
            log.info("open changeBizPartner, selected record num: " + rows.size());
            this.changeBizPartner(rows);
        }
    }

    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        final String itemkey = evt.getItemKey();
        final BillList billList = (BillList)this.getView().getControl("billlistap");
        final ListSelectedRowCollection rows = billList.getSelectedRows();
        // Only the individuation button is checked; with an empty selection the click goes ahead
        // unchanged.
        if ("bar_individuation".equals(itemkey)) {
            if (rows.size() <= 0) {
                return;
            }
            // Suppliers are loaded in batches of at most 1000 ids to bound the size of each "in"
            // filter.
            final int pointsDataLimit = 1000;
            final List<Long> ids = new ArrayList<Long>(rows.size());
            boolean flag = false;
            search: for (int i = 0; i < rows.size(); ++i) {
                ids.add((Long) rows.get(i).getPrimaryKeyValue());
                // A batch is loaded when the buffer reaches 1000 ids or the last row is reached;
                // for 2500 rows, loads happen at i=999, i=1999 and i=2499 with 1000, 1000 and 500
                // ids.
                if (pointsDataLimit == ids.size() || i == rows.size() - 1) {
                    final Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_supplier", new QFilter[] { new QFilter("id", "in", ids) });
                    // The buffer is cleared after each load so the next batch starts empty.
                    ids.clear();
                    if (datas != null && datas.size() > 0) {
                        for (final Map.Entry<Object, DynamicObject> data : datas.entrySet()) {
                            if ("4".equals(data.getValue().getString("type"))) {
                                flag = true;
                                // The labelled break leaves both loops at the first type "4"
                                // supplier, so no further batches are loaded.
                                break search;
                            }
                        }
                    }
                }
            }
            if (flag) {
                this.getView().showTipNotification(ResManager.loadKDString("个人类型的供应商不支持个性化操作。", "SupplierDataListPlugin_5", "bd-master-formplugin", new Object[0]));
                // Cancelling stops the individuation action from running after the tip is shown.
                evt.setCancel(true);
            }
        }
    }

    /**
     * Opens the import start form modally with BillFormId set to bd_suppliergroup, so the import
     * targets supplier groups.
     */
    private void showGroup() {
        final FormShowParameter paramGroups = new FormShowParameter();
        paramGroups.getOpenStyle().setShowType(ShowType.Modal);
        paramGroups.setFormId("bos_importstart");
        final Map<String, Object> customParam = new HashMap<String, Object>();
        customParam.put("BillFormId", "bd_suppliergroup");
        paramGroups.setCustomParams(customParam);
        this.getView().showForm(paramGroups);
    }

    /**
     * Checks that rows are selected and that they share one create org equal to the page cache
     * org. It then opens the group tree modally with the entity, ids, org and chosen standard.
     */
    private void addGroup(final ListSelectedRowCollection rows, final String entity) {
        if (rows.size() <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SupplierDataListPlugin_0", "bd-master-formplugin", new Object[0]));
            return;
        }
        final List<Long> ids = new ArrayList<Long>(rows.size());
        for (final ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        // Only the createorg field is loaded, since it is all the checks below need.
        final Map<Object, DynamicObject> dataFromCache = BusinessDataServiceHelper.loadFromCache("bd_supplier", "createorg", new QFilter[] { new QFilter("id", "in", ids) });
        final Set<Long> createorgs = new HashSet<Long>(dataFromCache.size());
        for (final DynamicObject data : dataFromCache.values()) {
            final Long createorgId = GroupStandardUtils.getDataByType(data.get("createorg"));
            createorgs.add(createorgId);
        }
        // Two or more distinct create orgs, for example {100, 200}, give a set of size 2 and stop
        // here.
        if (createorgs.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("所选数据的创建组织必须保持一致。", "SupplierDataListPlugin_3", "bd-master-formplugin", new Object[0]));
            return;
        }
        final String useOrg = this.getPageCache().get("createOrg");
        // If no records were loaded the set is empty, contains is false, and the same tip is
        // shown.
        if (!createorgs.contains(Long.valueOf(useOrg))) {
            this.getView().showTipNotification(ResManager.loadKDString("所选数据的创建组织和业务组织必须保持一致。", "SupplierDataListPlugin_4", "bd-master-formplugin", new Object[0]));
            return;
        }
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("entity", entity);
        params.put("dataIds", ids);
        params.put("createOrg", this.getPageCache().get("createOrg"));
        // The standard currently chosen in cmbstandardlst is passed on to the group tree.
        params.put("standard", this.getModel().getValue("cmbstandardlst"));
        this.getView().showForm(FormShowParameterUtil.getDynamicForm("bd_grouptree", params, null, ShowType.Modal, ResManager.loadKDString("供应商分类", "SupplierDataListPlugin_1", "bd-master-formplugin", new Object[0])));
    }

    /**
     * Runs the same create org checks as addGroup, but an empty selection returns silently. It
     * then opens the bd_bizpartner list picker, whose close event, tagged "bd_bizpartner", is
     * handled in closedCallBack.
     */
    private void changeBizPartner(final ListSelectedRowCollection rows) {
        if (rows.size() <= 0) {
            return;
        }
        final List<Long> ids = new ArrayList<Long>(rows.size());
        for (final ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        final Map<Object, DynamicObject> dataFromCache = BusinessDataServiceHelper.loadFromCache("bd_supplier", "createorg", new QFilter[] { new QFilter("id", "in", ids) });
        final Set<Long> createorgs = new HashSet<Long>(dataFromCache.size());
        for (final DynamicObject data : dataFromCache.values()) {
            final Long createorgId = GroupStandardUtils.getDataByType(data.get("createorg"));
            createorgs.add(createorgId);
        }
        if (createorgs.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("所选数据的创建组织必须保持一致。", "SupplierDataListPlugin_3", "bd-master-formplugin", new Object[0]));
            return;
        }
        final String useOrg = this.getPageCache().get("createOrg");
        if (!createorgs.contains(Long.valueOf(useOrg))) {
            this.getView().showTipNotification(ResManager.loadKDString("所选数据的创建组织和业务组织必须保持一致。", "SupplierDataListPlugin_4", "bd-master-formplugin", new Object[0]));
            return;
        }
        this.getView().showForm(FormShowParameterUtil.getListShowParameterCcb("bd_bizpartner", "bos_listf7", ShowType.Modal, "_toolbar_", new CloseCallBack(this, "bd_bizpartner")));
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id matches the CloseCallBack created in changeBizPartner.
        if ("bd_bizpartner".equals(closedCallBackEvent.getActionId())) {
            final ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // Null return data means the picker was closed without a choice.
            if (listSelectedRowCollection == null) {
                return;
            }
            // Only the first returned partner is used; a partner with primary key 0 is treated as
            // no choice.
            final ListSelectedRow partner = listSelectedRowCollection.get(0);
            if (partner == null || partner.getPrimaryKeyValue().equals(0L)) {
                return;
            }
            final BillList billList = (BillList)this.getView().getControl("billlistap");
            // The suppliers are the list's selection at callback time, not the rows captured when
            // the picker opened.
            final ListSelectedRowCollection rows = billList.getSelectedRows();
            if (rows.size() > 0) {
                final List<Long> ids = new ArrayList<Long>(rows.size());
                for (final ListSelectedRow row : rows) {
                    ids.add(Long.valueOf(row.toString()));
                }
                try {
                    // The success tip appears only if the update returns without throwing; any
                    // exception's message is shown as an error notification instead.
                    this.bizpartnerHelper.updateSupplierBizPartner(ids, Long.valueOf(partner.toString()));
                    this.getView().showSuccessNotification(ResManager.loadKDString("供应商修改商务伙伴成功。", "SupplierDataListPlugin_6", "bd-master-formplugin", new Object[0]));
                }
                catch (Exception e) {
                    this.getView().showErrorNotification(e.getMessage());
                }
            }
        }
    }

    @Override
    public void afterQueryOfExport(final AfterQueryOfExportEvent e) {
        super.afterQueryOfExport(e);
        // The first row supplies the row type, and the entry type is taken from the first row
        // whose type has an entry_groupstandard property. With no rows, both types stay null when
        // passed to the helper.
        final DynamicObject[] queryValues = e.getQueryValues();
        final List<DynamicObject> datas = new ArrayList<DynamicObject>(queryValues.length);
        DynamicObjectType dynamicObjectType = null;
        DynamicObjectType groupstandardType = null;
        final Set<Long> ids = new HashSet<Long>(queryValues.length);
        for (final DynamicObject row : queryValues) {
            ids.add(row.getLong("id"));
            if (dynamicObjectType == null) {
                dynamicObjectType = row.getDynamicObjectType();
            }
            if (groupstandardType == null && dynamicObjectType.getProperty("entry_groupstandard") != null) {
                groupstandardType = row.getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType();
            }
        }
        // Group standard data for all collected ids is fetched in one call before rows are filled
        // one by one.
        this.groupstandardQueryHelper.getGroupStand("bd_supplier", queryValues, dynamicObjectType, groupstandardType, ids);
        for (final DynamicObject supplier : queryValues) {
            this.groupstandardQueryHelper.setExportGroupStand(dynamicObjectType, supplier);
            datas.add(supplier);
        }
        // The export receives a new array holding the same row objects, in their original order.
        e.setQueryValues(datas.toArray(new DynamicObject[0]));
    }

}
