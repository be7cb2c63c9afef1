/*
 * Drives a bill whose entry rows each describe a material to copy, keeping a template material in
 * step with each row's base unit, material type and group. Picking a proposer fills the org from
 * the user's departments and caches the proposer id in the page cache, which afterCreateNewData
 * reads back. The copy-row flow runs in two steps: itemClick checks the selected row and opens a
 * floating count form, then closedCallBack adds that many rows cloned from the still-selected row.
 * beforeF7Select filters the F7 lists for org and template material, and save or submit is blocked
 * under the new control-strategy model.
 */
package kd.bd.master.bill;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.master.helper.TemplateMaterialHelper;
import kd.bd.master.util.FormShowParameterUtil;
import kd.bos.bd.service.BaseDataCommonService;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 物料批量复制单 表单插件
 */
public class MaterialReleaseBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	/**
	 * Toolbar item key that starts the copy-row flow; the popup it opens reports back under the
	 * action id bd_insertentry.
	 */
	private static final String OP_COPYLINE = "copyline";
	private static final String ADVCONTOOLBARAP = "advcontoolbarap";
	private static final String TBMAIN = "tbmain";
	private static final String BTN_CONFIGPROPERTIES = "configproperties";

	public void registerListener(EventObject e) {
		// Clicks from both toolbars reach itemClick, and F7 opening on org and templatematerial
		// reaches beforeF7Select.
		this.addItemClickListeners(new String[]{ADVCONTOOLBARAP,TBMAIN});
		BasedataEdit orgEdit= (BasedataEdit)this.getControl("org");
		orgEdit.addBeforeF7SelectListener(this);
		BasedataEdit templatematerial= (BasedataEdit)this.getControl("templatematerial");
		templatematerial.addBeforeF7SelectListener(this);
	}
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The parent view is fetched without plugins only to read its page cache; when the parent
        // page cached createOrg, that value becomes this bill's createorg.
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			IPageCache parentPageCache = parentView.getService(IPageCache.class);
			if(parentPageCache.get("createOrg")!=null){
				String useOrg = parentPageCache.get("createOrg");
				getModel().setValue("createorg",useOrg);
			}
		}
        getModel().setValue("filingdate", new Date());
        DynamicObjectCollection materialReleaseBillEntryList = (DynamicObjectCollection) getModel().getValue("billentry");
        int entrySize = materialReleaseBillEntryList.size();
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // The proposer id is put into the page cache by propertyChanged when the proposer changes,
        // and it is restored here only when non-empty.
        String userId = pageCache.get("proposer");
        if(!StringUtils.isEmpty(userId)){
        	getModel().setValue("proposer",userId);
		}
    	// Every initial entry row starts with templatematerial locked; propertyChanged unlocks a
    	// row when its templatematerial changes.
    	for (int i = 0;i < entrySize;i++){
			this.getView().setEnable(Boolean.FALSE,i,new String[] { "templatematerial" });
		}
    }
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData valueSet[] = e.getChangeSet();
        // Each changed row gets its template recomputed through TemplateMaterialHelper; a null
        // result clears templatematerial on that row.
        if ("baseunit".equals(propName) || "materialtype".equals(propName) || "group".equals(propName)) {
            for (int i = 0; i < valueSet.length; i++) {
                Object newValue = valueSet[i].getNewValue();                
                int rowIndex = valueSet[i].getRowIndex();
                DynamicObject tempMaterial = TemplateMaterialHelper.getTemplateMaterial(getModel(),getView(),newValue,rowIndex,valueSet[i]);
                getModel().setValue("templatematerial", (tempMaterial==null)?null:tempMaterial.getPkValue(), rowIndex);
            }

        } else if ("templatematerial".equals(propName)) {
        	for (int i = 0; i < valueSet.length; i++) {
                int rowIndex = valueSet[i].getRowIndex();
            	// istempmaterial is true exactly when the new template value is non-null, and
            	// copyline later checks this flag.
            	getModel().setValue("istempmaterial", valueSet[i].getNewValue() != null, rowIndex);
                this.getView().setEnable(Boolean.TRUE,rowIndex,new String[] { "templatematerial" });
            }
        } else if ("proposer".equals(propName)) {
            // Only the first change entry is read, since the proposer is a single header value;
            // clearing it leaves org untouched.
            DynamicObject user = (DynamicObject) valueSet[0].getNewValue();
            if(user == null)
                return;
            // The full user is reloaded from cache so that its department entries are available.
            DynamicObject userAll = BusinessDataServiceHelper.loadSingleFromCache(user.getPkValue(), user.getDynamicObjectType().getName());

            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put("proposer",userAll.getString("id"));
            DynamicObjectCollection entryentitys = userAll.getDynamicObjectCollection("entryentity");
            if(entryentitys != null && entryentitys.size() >0){
                DynamicObject dpt = null;
                // The first entry with a department wins: for entries [no dept, D1, D2], org
                // becomes D1. If every entry lacks a department, org keeps its old value; only a
                // user with no entries clears it.
                for (DynamicObject en:entryentitys) {
                    dpt = en.getDynamicObject("dpt");
                    if (dpt != null) {
                        break;
                    }
                }
                if (dpt != null) {
                    getModel().setValue("org",dpt.getPkValue());
                }
            }else {
                getModel().setValue("org", null);
            }
        }
    }
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        EntryGrid grid = (EntryGrid)this.getView().getControl("billentry");
        // The selection is read before the key is checked, so both toolbar actions pay for it.
        int[] rows = grid.getEntryState().getSelectedRows();
        if (OP_COPYLINE.equals(key)) {
            // Exactly one row must be selected, because closedCallBack clones from rows[0].
            if (rows.length != 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "MaterialReleaseBillPlugin_0", "bd-master-formplugin", new Object[0]));
                return;
            }
            DynamicObjectCollection billentry = grid.getModel().getEntryEntity("billentry");
            if (billentry != null && billentry.size() > 0) {
                // Only rows flagged as template rows may be copied.
                if (!billentry.get(rows[0]).getBoolean("istempmaterial")) {
                    this.getView().showTipNotification(ResManager.loadKDString("非模版物料，不允许做关联复制行操作。", "MaterialReleaseBillPlugin_1", "bd-master-formplugin", new Object[0]));
                    return;
                }
            }
            // The callback action id must match the one closedCallBack tests for.
            FormShowParameter fsp = FormShowParameterUtil.getDynamicForm("bd_insertentry", null, new CloseCallBack(this, "bd_insertentry"), ShowType.Floating, "");
            this.getView().showForm(fsp);
        }
        if (BTN_CONFIGPROPERTIES.equals(key)) {
        	// 弹出物料属性配置列表
			configproperties();
        }
    }

	private void configproperties() {//物料属性配置
		ListShowParameter lsp = FormShowParameterUtil.getListShowParameter("bd_propertiesconfig", "bos_list", ShowType.MainNewTabPage, "_toolbar_");
		getView().showForm(lsp);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionKey = closedCallBackEvent.getActionId();
		// The popup is expected to return a map whose integerfield holds the number of rows to
		// add.
		Map<String, Integer> dataMap = (Map<String, Integer>)closedCallBackEvent.getReturnData();
		EntryGrid grid = (EntryGrid)this.getView().getControl("billentry");
		if (dataMap != null && dataMap.size() > 0 && dataMap.get("integerfield") != null) {
			// A count of zero, a negative count or a missing count adds nothing; for a count of 3
			// the loop runs with i = 2, 1 and 0 and adds three rows.
			if (dataMap.get("integerfield") > 0) {
				if ("bd_insertentry".equals(actionKey)) {
					// The same selection checked in itemClick is reused, so rows[0] is the source
					// row the user picked.
					int[] rows = grid.getEntryState().getSelectedRows();
					DynamicObjectCollection billentry = grid.getModel().getEntryEntity("billentry");
					DynamicObject billEntryObject = billentry.get(rows[0]);
					AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
					model.beginInit();
					// Value slots follow the addField order, 0 applynumber through 6
					// istempmaterial; slots 0 and 1 stay null, so copies start without a number or
					// name.
					TableValueSetter vs = new TableValueSetter(new String[0]);
					vs.addField("applynumber", new Object[0]);
					vs.addField("materialname", new Object[0]);
					vs.addField("baseunit", new Object[0]);
					vs.addField("materialtype", new Object[0]);
					vs.addField("group", new Object[0]);
					vs.addField("templatematerial", new Object[0]);
					vs.addField("istempmaterial", new Object[0]);

					for(int i = dataMap.get("integerfield") - 1; i >= 0; --i) {
						Object[] value = new Object[vs.getFields().size()];
						DynamicObject baseunit = billEntryObject.getDynamicObject("baseunit");
						// A missing base unit, group or template is written as 0 rather than null.
						value[2] = baseunit == null ? 0 : baseunit.getPkValue();
						value[3] = billEntryObject.get("materialtype");
						DynamicObject group = billEntryObject.getDynamicObject("group");
						value[4] = group == null ? 0 : group.getPkValue();
						DynamicObject templatematerial = billEntryObject.getDynamicObject("templatematerial");
						value[5] = templatematerial == null ? 0 : templatematerial.getPkValue();
						// Copies keep the template reference but are not flagged as template rows,
						// so copyline refuses to copy them in turn.
						value[6] = false;
						vs.addRow(value);
					}

					// Rows are created in one batch between beginInit and endInit, and the grid is
					// refreshed afterwards with updateView.
					model.batchCreateNewEntryRow("billentry", vs);
					model.endInit();
					this.getView().updateView("billentry");
				}

			}
		}
	}

	public void beforeF7Select(BeforeF7SelectEvent event) {
		String fieldKey = event.getProperty().getName();


		// Without a proposer the list is opened with no extra filter.
		if ("org".equals(fieldKey)) {
			DynamicObject user = (DynamicObject) getModel().getValue("proposer");
			if(user == null)
				return;
			DynamicObject userAll = BusinessDataServiceHelper.loadSingleFromCache(user.getPkValue(), user.getDynamicObjectType().getName());
			DynamicObjectCollection entryentitys = userAll.getDynamicObjectCollection("entryentity");
			List<Long> ids = new ArrayList<>();
			if(entryentitys != null && entryentitys.size() >0) {
				for (DynamicObject en : entryentitys) {
					// Offers only the departments listed on the proposer's user record; an entry
					// with no department is skipped, as in propertyChanged.
					if (en.getDynamicObject("dpt") != null) {
						ids.add( en.getDynamicObject("dpt").getLong("id"));
					}
				}
			}else {
				// A user with no department entries yields the filter id in (0) instead of an
				// empty in-list.
				ids.add(0L);
			}
			QFilter qf1 =new QFilter("id","in",ids);
			List<QFilter> qfs = new ArrayList<>();
			qfs.add(qf1);
			ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
			showParameter.getListFilterParameter().setQFilters(qfs);
		} else if ("templatematerial".equals(fieldKey)) {
			// Template choices must share the bill's ctrlstrategy and have status C, the same
			// status afterCopyData keeps.
			String ctrlstrategy=(String)getModel().getValue("ctrlstrategy");
			QFilter qf1 =new QFilter("ctrlstrategy","=",ctrlstrategy);
			QFilter qf2 =new QFilter("status", "=","C");
			List<QFilter> qfs = new ArrayList<>();
			qfs.add(qf1);
			qfs.add(qf2);
			ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
			showParameter.getListFilterParameter().setQFilters(qfs);
		}
	}

	public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copied bill gets today's filing date, loses any template whose status is no longer C,
        // and has modelnum cleared on every row.
        getModel().setValue("filingdate", new Date());
        DynamicObjectCollection entrys = getModel().getDataEntity().getDynamicObjectCollection("billentry");
        if (entrys != null && entrys.size() >0) {
            for (DynamicObject dyn : entrys) {
                DynamicObject temp = dyn.getDynamicObject("templatematerial");
                if (temp!=null && !"C".equals(temp.getString("status"))) {
                    dyn.set("templatematerial",null);
                }
                dyn.set("modelnum",null);
            }
        }
    }

	@Override
	public void afterAddRow(AfterAddRowEventArgs e){
		super.afterAddRow(e);
		RowDataEntity [] rows=	e.getRowDataEntities();
		for (RowDataEntity row:rows){
			// A new row that lacks a base unit, a group or a material type has its
			// templatematerial locked, matching the rows locked in afterCreateNewData.
			if(row.getDataEntity().getDynamicObject("baseunit")==null||row.getDataEntity().getDynamicObject("group")==null
			||StringUtils.isEmpty(row.getDataEntity().getString("materialtype"))){
				this.getView().setEnable(Boolean.FALSE,row.getRowIndex(),new String[] { "templatematerial" });
			}
		}
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate oper = (FormOperate) args.getSource();
		// Only save and submit are cancelled while BaseDataCommonService.isNewModel reports true
		// for bd_material; other operations pass through.
		if (("save".equals(oper.getOperateKey()) || "submit".equals(oper.getOperateKey())) && BaseDataCommonService.isNewModel("bd_material")) {
			this.getView().showTipNotification(ResManager.loadKDString("物料批量复制单暂不支持新管控策略模型。", "MaterialReleaseBillPlugin_2", "bd-master-formplugin", new Object[0]));
			args.setCancel(true);
		}
	}


}
