/*
 * List plugin for customer records ("bd_customer"), with all actions reading the selection from
 * the "billlistap" list and, for grouping and partner changes, the org held in page cache key
 * "createOrg". A toolbar click either opens the group-tree dialog after checking that all selected
 * rows share one create org equal to that cached org, or opens the batch-update form. Before the
 * individuation item runs, selected records are loaded in batches and the click is cancelled if
 * any has type "4". After a successful "changebizpartner" operation, the same org check runs and a
 * partner F7 list opens, whose close callback updates the partner of the selected customers. On
 * export, each row is given its group standard data.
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

public class CustomerDataListPlugin extends MasterDataListBaseFormPlugin {
    private static final Log log = LogFactory.getLog(CustomerDataListPlugin.class);

    /**
     * Used only by the export hook to load and attach group standard entries.
     */
    private GroupstandardQueryHelper groupstandardQueryHelper = new GroupstandardQueryHelper();

    /**
     * Used only by the partner-selection callback to write the new partner onto the customers.
     */
    private BizpartnerHelper bizpartnerHelper = new BizpartnerHelper();

    @Override
    protected String getType() {
        // Entity number handed to the base list plugin.
        return "bd_customer";
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The selection is read on every click, including keys this switch does not handle, which
        // fall through with no action.
        String itemkey = evt.getItemKey();
        BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        String entity = "bd_customer";
        // Lowercasing with Locale.ENGLISH makes the key match case-insensitive and independent of
        // the default locale.
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            case "btn_batchgroup":
                addGroup(rows, entity);
                break;
            case "bar_batchupdate":
                // The span only times the opening of the batch-update form, and try-with-resources
                // closes it even if opening fails.
                try (TraceSpan span = Tracer
                        .create("CustomerDataListPlugin", "itemClick:BatchUpdFieldHelper.showBatchUpdForm")) {
                    log.info("open BatchUpdForm, entity number: " + entity + ", selected record num: " + rows.size());
                    BatchUpdFieldHelper.showBatchUpdForm(getView(), getPageCache(), entity, rows);
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate oper = (FormOperate) afterDoOperationEventArgs.getSource();
        // Runs only when the operation key matches and the operation succeeded, so a failed or
        // cancelled operation opens no partner list.
        if ("changebizpartner".equals(oper.getOperateKey())
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            BillList billList = (BillList) this.getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            log.info("open changeBizPartner, selected record num: " + rows.size());
            changeBizPartner(rows);
        }
    }

    /**
     * 个性化操作校验：个人类型的客户不支持个性化
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemkey = evt.getItemKey();
        BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        // Unlike itemClick, this key is matched exactly and is case-sensitive.
        if ("bar_individuation".equals(itemkey)) {
                // An empty selection is not checked, so the click proceeds.
                if (rows.size() <= 0) {
                    return;
                }
                // Rows are loaded in batches of this size. For example, 2500 selected rows load at
                // indexes 999 and 1999 and a final 500 rows at index 2499.
                int pointsDataLimit = 1000;//每次限制读取的数据量
                List<Long> ids = new ArrayList<>(rows.size());
                boolean flag = false;
                for (int i=0; i<rows.size();i++){
                    ids.add((Long) rows.get(i).getPrimaryKeyValue());//获取选中的数据主键
                    // A load runs when the batch is full or the last selected row has been added,
                    // so the final partial batch is never skipped.
                    if (pointsDataLimit == ids.size() || i==rows.size()-1){ //如果选择的数据超过了限制,或者为最后一条数据，执行下面代码
                        Map<Object, DynamicObject> datas = BusinessDataServiceHelper
                                .loadFromCache("bd_customer", new QFilter[] { new QFilter("id", "in", ids) });
                        // The ids are cleared only after the load, so the next batch starts empty.
                        ids.clear();
                        if (datas != null && datas.size() > 0) {
                            for(Map.Entry<Object, DynamicObject> data : datas.entrySet()){
                                // Type is compared as the string "4". One match is enough to
                                // reject the whole selection.
                                if ("4".equals(data.getValue().getString("type"))){
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        // Once a match is found, the outer loop stops and no further batches are
                        // loaded.
                        if (flag){
                            break;
                        }
                    }
                }
                if (flag){
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("个人类型的客户不支持个性化操作。", "CustomerDataListPlugin_5",
                                    "bd-master-formplugin", new Object[0]));
                    // Cancelling the event stops the individuation item from running.
                    evt.setCancel(true);
                }
        }
    }

    /**
     * 校验添加对象数据的有效性,并弹出选择分组窗口
     * 
     * @param rows 列表选中的行
     */
    private void addGroup(ListSelectedRowCollection rows, String entity) {
        if (rows.size() <= 0) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CustomerDataListPlugin_0",
                            "bd-master-formplugin", new Object[0]));
            return;
        }
        // The cast assumes the list's primary keys are Long values.
        List<Long> ids = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        // 批量绑定校验创建组织是否一致
        Map<Object, DynamicObject> dataFromCache = BusinessDataServiceHelper.loadFromCache("bd_customer", "createorg",
                new QFilter[] { new QFilter("id", "in", ids) });
        Set<Long> createorgs = new HashSet<>(dataFromCache.size());
        for (DynamicObject data : dataFromCache.values()) {
            // The set removes duplicates, so ten rows from one org leave a single entry.
            Long createorgId = GroupStandardUtils.getDataByType(data.get("createorg"));
            createorgs.add(createorgId);
        }
        // For example, rows created by orgs 100 and 200 give a set of size 2 and are rejected.
        if (createorgs.size() > 1) { // 如果大于一，那么证明创建组织存在不一致，提示重选
            this.getView()
                    .showTipNotification(ResManager.loadKDString("所选数据的创建组织必须保持一致。", "CustomerDataListPlugin_3",
                            "bd-master-formplugin", new Object[0]));
            return;
        }
        // 批量绑定校验当前组织是否在选中的组织中
        String useOrg = this.getPageCache().get("createOrg");
        // With at most one org left, this requires the cached business org to equal it. If no
        // records were loaded, the set is empty and the selection is rejected.
        if (!createorgs.contains(Long.valueOf(useOrg))) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("所选数据的创建组织和业务组织必须保持一致。", "CustomerDataListPlugin_4",
                            "bd-master-formplugin", new Object[0]));
            return;
        }
        // 弹出选择分组界面
        Map<String, Object> params = new HashMap<>();
        params.put("entity", entity);
        params.put("dataIds", ids);
        params.put("createOrg", this.getPageCache().get("createOrg"));
        params.put("standard", this.getModel().getValue("cmbstandardlst"));
        this.getView()
                .showForm(FormShowParameterUtil.getDynamicForm("bd_grouptree", params, null, ShowType.Modal,
                        ResManager.loadKDString("客户分类", "CustomerDataListPlugin_1", "bd-master-formplugin", new Object[0])));
    }

    /**
     * 更改商务伙伴，校验选中数据的有效性，并弹出商务伙伴f7列表窗口
     *
     * @param rows 列表选中的行
     */
    private void changeBizPartner(ListSelectedRowCollection rows) {
        // An empty selection returns silently here, unlike addGroup, which shows a tip.
        if (rows.size() <= 0) {
            return;
        }
        List<Long> ids = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        // 批量绑定校验创建组织是否一致
        Map<Object, DynamicObject> dataFromCache = BusinessDataServiceHelper.loadFromCache("bd_customer", "createorg",
                new QFilter[] { new QFilter("id", "in", ids) });
        Set<Long> createorgs = new HashSet<>(dataFromCache.size());
        for (DynamicObject data : dataFromCache.values()) {
            Long createorgId = GroupStandardUtils.getDataByType(data.get("createorg"));
            createorgs.add(createorgId);
        }
        if (createorgs.size() > 1) { // 如果大于一，那么证明创建组织存在不一致，提示重选
            this.getView()
                    .showTipNotification(ResManager.loadKDString("所选数据的创建组织必须保持一致。", "CustomerDataListPlugin_03",
                            "bd-master-formplugin", new Object[0]));
            return;
        }
        // 批量绑定校验当前组织是否在选中的组织中
        String useOrg = this.getPageCache().get("createOrg");
        if (!createorgs.contains(Long.valueOf(useOrg))) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("所选数据的创建组织和业务组织必须保持一致。", "CustomerDataListPlugin_4",
                            "bd-master-formplugin", new Object[0]));
            return;
        }
        // 弹出选择商务伙伴界面
        this.getView()
                .showForm(FormShowParameterUtil.getListShowParameterCcb("bd_bizpartner", "bos_listf7", ShowType.Modal,
                        "_toolbar_", new CloseCallBack(this, "bd_bizpartner")));
    }

    /**
     * 选择商务伙伴回调
     * 
     * @param closedCallBackEvent 事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Other dialogs' callbacks are ignored here once the base class has handled them.
        if ("bd_bizpartner".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) closedCallBackEvent
                    .getReturnData();
            // Null return data means the list closed without a selection, so nothing is updated.
            if (listSelectedRowCollection == null) {
                return;
            }
            // Only the first returned partner is used. A primary key of 0 is treated as no partner
            // chosen.
            ListSelectedRow partner = listSelectedRowCollection.get(0);
            if (partner == null || partner.getPrimaryKeyValue().equals(0L)) {
                return;
            }
            // The list selection is read again at callback time, so the update applies to whatever
            // is selected when the dialog closes.
            BillList billList = (BillList) this.getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            if (rows.size() <= 0) {
                return;
            }
            List<Long> ids = new ArrayList<>(rows.size());
            for (ListSelectedRow row : rows) {
                // Each selected row's string form is parsed as a Long customer id.
                ids.add(Long.valueOf(row.toString()));
            }
            // The success tip shows only after the update returns. Any exception is shown instead
            // as an error notification with its message.
            try {
                bizpartnerHelper.updateCustomerBizPartner(ids, Long.valueOf(partner.toString()));
                this.getView().showSuccessNotification(ResManager.loadKDString("客户修改商务伙伴成功。", "CustomerDataListPlugin_6",
                        "bd-master-formplugin", new Object[0]));
            } catch (Exception e) {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        super.afterQueryOfExport(e);
        DynamicObject[] queryValues = e.getQueryValues();
        // 导出的客户数据
        List<DynamicObject> datas = new ArrayList<>(queryValues.length);
        // 用于收集ids的Set
        Set<Long> ids = new HashSet<>(queryValues.length);
        // 客户基本数据类型
        DynamicObjectType dynamicObjectType = null;
        // 客户基本数据中客户分组分录类型
        DynamicObjectType groupstandardType = null;
        // One pass collects the unique ids and captures the customer type and the group-standard
        // entry type from the first row. The entry type stays null if the type has no
        // "entry_groupstandard" property.
        for (DynamicObject row : queryValues) {
            ids.add(row.getLong("id"));
            if (dynamicObjectType == null) {
                dynamicObjectType = row.getDynamicObjectType();
            }
            if (groupstandardType == null && dynamicObjectType.getProperty("entry_groupstandard") != null) {
                groupstandardType = row.getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType();
            }
        }
        // Group standard data for all exported ids is prepared in one call before any row is
        // filled.
        groupstandardQueryHelper.getGroupStand("bd_customer", queryValues, dynamicObjectType, groupstandardType, ids);
        for (DynamicObject customer : queryValues) {
            // Each row is filled in place from the prepared data. The rows keep their query order
            // in the list.
            groupstandardQueryHelper.setExportGroupStand(dynamicObjectType, customer);
            datas.add(customer);
        }
        // The export output is replaced with the filled rows.
        e.setQueryValues(datas.toArray(new DynamicObject[0]));
    }

}
