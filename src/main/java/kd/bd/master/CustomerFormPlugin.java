/*
 * Drives the customer master-data form: it sets up the form's controls, reacts to toolbar,
 * hyperlink, field-selection, import, data-binding, field-change and tab events, and hands most of
 * the business work to the master-data, address and group-standard helpers. registerListener must
 * run for beforeF7Select and hyperLinkClick to receive events, because it attaches this plugin as
 * the listener. The same rule appears in afterBindData and propertyChanged and keeps the invoice,
 * payment and deliver customer fields in step with the "bizfunction" value. initImportData runs
 * before import data is saved and replaces each linkman's associated-address number with the
 * matching address id.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.master.helper.AddressHelper;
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
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import org.apache.commons.lang.StringUtils;


public class CustomerFormPlugin extends MasterDataBaseFormPlugin implements  BeforeF7SelectListener {
    /**
     * Instance helper, needed because addGroupbeforeF7Select is called on an instance while the
     * other group-standard calls are static.
     */
    private GroupStandardHelper groupStandardHelper = new GroupStandardHelper();

	@Override
	public String getType()
	{
		// Entity key passed to the helpers, so they act on customer data.
		return "bd_customer";
	}

	@Override
	public void initialize()
	{
		super.initialize();
		// The business-partner field is always made visible, whatever the partner switch below
		// decides.
		this.getView().setVisible(Boolean.TRUE, new String[] { "bizpartner" });
		// When business partners are disabled, every control in the "fieldsetpanelap" container is
		// made read-only; otherwise only the bizpartner field is changed, to not required.
		if (!BizpartnerHelper.isEnablepartner()) {
			Container ctr = (Container) getControl("fieldsetpanelap");
			if (ctr != null)
			{
				for (Control ct : ctr.getItems())
				{
					this.getView().setEnable(false, new String[] {ct.getKey() });
				}
			}
		}else {
			((BasedataEdit)this.getView().getControl("bizpartner")).setMustInput(false);
		}
		
	}

	@Override
	public void registerListener(EventObject e)
	{
		super.registerListener(e);

		// Each control is looked up and registered only if it exists on the form, so a layout that
		// lacks one of them does not raise an error.
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entry_address");
		if (entryGrid != null){
			entryGrid.addHyperClickListener(this);
		}
		

		final UserEdit userEdit = (UserEdit) this.getControl("salerid");
		if (userEdit != null)
			userEdit.addBeforeF7SelectListener(this);
		final BasedataEdit standardid = (BasedataEdit) this.getControl("standardid");
		if (standardid != null) {
			standardid.addBeforeF7SelectListener(this);
		}
		final BasedataEdit groupid = (BasedataEdit) this.getControl("groupid");
		if (groupid != null){
			groupid.addBeforeF7SelectListener(this);
		}		
		final BasedataEdit associatedaddress = (BasedataEdit) this.getView().getControl("associatedaddress");
		if (associatedaddress != null)
			associatedaddress.addBeforeF7SelectListener(this);

	}

	@Override
	public void itemClick(final ItemClickEvent evt) {
		super.itemClick(evt);
		final String key = evt.getItemKey();
		final String operationKey = evt.getOperationKey();
		if ("tabpageap".equals(key)) {
			if ("btn_savestandard".equals(operationKey)) {
				// The trace span is closed by try-with-resources on every path, including the
				// early returns.
				try (TraceSpan span = Tracer.create("CustomerFormPlugin", "setSupGroupStandard")) {
					// The classification standard can only be saved for a customer that already
					// exists in the database.
					if (!MasterDataHelper.checkMasterDataExist(this.getModel(), this.getType())) {
						this.getView().showTipNotification(ResManager.loadKDString("请先保存客户。", "Customer2FormPlugin_15",
								"bd-master-formplugin", new Object[0]));
						return;
					}
					// A non-null result is an error message to show; null means group
					// classification is allowed.
					String result = MasterDataHelper.checkGroupEnable(this.getModel(), this.getView(), this.getType());
					if (result != null) {
						this.getView().showTipNotification(result);
						return;
					}
					boolean isGroupNew = new MasterDataHelper().checkGroupNew(this.getModel().getDataEntity(),
							this.getType(), this.getView());
					// The standard is saved only when checkGroupNew reports true.
					if (isGroupNew) {
						this.setCusGroupStandard(this.getModel(), this.getView());
					}
				}
			}
		} else if ("tabpageap_address".equals(key)) {
			try {
				// Address operations on the address tab can throw KDBizException; it is shown as
				// an error notification rather than thrown out of the event.
				AddressHelper.addressOperate(operationKey, this, this.getModel(), this.getView(), "bd_customer");
			} catch (KDBizException e) {
				this.getView().showErrorNotification(e.getMessage());
			}
		}
	}
	
	/**
	 * Saves the group-standard entries and, only if the save succeeds, reloads them for the
	 * current use organization and refreshes the form from the page cache.
	 */
	private void setCusGroupStandard(IDataModel model, IFormView view) {
		boolean result = GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), this.getType(),view);
		if (result) {
			GroupStandardHelper.setGroupStandard(model.getDataEntity().getPkValue(), 
					MasterDataHelper.getUseOrg(view).toString(), null, model, view, this.getType());
			GroupStandardHelper.setGrouptandard(model, view,this.getPageCache(), this.getType());
			view.showSuccessNotification(ResManager.loadKDString("分类标准保存成功。", "Customer2FormPlugin_16",
					"bd-master-formplugin", new Object[0]));

			// The reload changes the model, so the form is marked unchanged to keep those
			// refreshed entries from counting as unsaved edits.
			model.setDataChanged(false);
		}

	}
	
	@Override
	public void hyperLinkClick(final HyperLinkClickEvent event){
		final String fieldName = event.getFieldName();
		// Only the address-number link opens anything; clicks on other fields are ignored.
		if ("addnumber".equals(fieldName)){
			final Object addressid = this.getModel().getValue("addid");
			BillShowParameter formShowParameter = FormShowParameterUtil.createFormShowParameter("bd_address", addressid, ResManager.loadKDString("地址", "CustomerAddressFormPlugin_1", "bd-master-formplugin", new Object[0]), ShowType.Modal, OperationStatus.EDIT);
			// The "customeraddress" callback key lets the close handler tell this dialog apart
			// from others when the address form returns.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "customeraddress"));
			// The flags and customer id tell the address form that it is editing an address owned
			// by this customer.
			formShowParameter.setCustomParam("isSupplier", false);
			formShowParameter.setCustomParam("isCustomer", true);
			formShowParameter.setCustomParam("customerid", this.getModel().getDataEntity().getPkValue().toString());
			this.getView().showForm(formShowParameter);
		}
	}

	@Override
	public void beforeF7Select(final BeforeF7SelectEvent event){
		super.beforeF7Select(event);
		final String fieldKey = event.getProperty().getName();
		final Object customerid = this.getModel().getDataEntity().getPkValue();
		// With no primary key there is no customer to filter against, so none of the selection
		// lists below are customized.
		if (customerid == null){
			return;
		}else if ("salerid".equals(fieldKey)){
			final FormShowParameter param = event.getFormShowParameter();
			param.setCustomParam("isShowPartner", false);
		} else if ("standardid".equals(fieldKey)) {
			GroupStandardHelper.addGroupStandardbeforeF7Select(this.getModel(), "bd_customer", event);
		} else if ("groupid".equals(fieldKey)) {
			groupStandardHelper.addGroupbeforeF7Select(this.getModel(), event, this.getType());
		}else if ("associatedaddress".equals(fieldKey)){
			// The associated-address list shows only addresses of this customer whose "invalid"
			// flag is "0".
			final QFilter qf1 = new QFilter("customerid", "=", String.valueOf(customerid));
			final QFilter qf2 = new QFilter("invalid", "=", "0");
			final List<QFilter> qfs = new ArrayList<QFilter>();
			qfs.add(qf1);
			qfs.add(qf2);
			final ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
			// Replaces any list filters already set, leaving only these two conditions.
			showParameter.getListFilterParameter().setQFilters(qfs);
		}
	}

	/**
	 * Resolves each linkman's associated address before import. The customer is found by "id" if
	 * one is given, or else by "number" plus the create organization's number. Example: id
	 * missing, number "C001", createorg number "ORG1": the org is loaded by "ORG1", the customer
	 * by "C001" and that org's key, then the address by the customer key and the linkman's address
	 * number. Its key is then stored as "id" in the address map. Each failure adds a cancel
	 * message for that row and linkman entry.
	 */
	@Override
	public void initImportData(InitImportDataEventArgs e) {
		super.initImportData(e);
		final List<Map<String, Object>> datas = e.getSourceDataList();
		for (int row = 0; row < datas.size(); row++) {
			final List linkmans = (List) datas.get(row).get("entry_linkman");
			// String.valueOf turns a missing value into the text "null", which is why the checks
			// below test for "null" as well as empty.
			final String id = String.valueOf(datas.get(row).get("id"));
			final String number = String.valueOf(datas.get(row).get("number"));
			final Map<String, Object> creatOrg = (Map<String, Object>) datas.get(row).get("createorg");
			// Rows with no linkman entries need no lookup.
			if (linkmans != null && linkmans.size() > 0) {
				for (int i = 0; i < linkmans.size(); i++) {
					final Map<String, Object> lk = (Map<String, Object>) linkmans.get(i);
					final Map<String, Long> associatedaddress = (Map<String, Long>) lk.get("associatedaddress");
					// Linkmans with no associated address are left as they are.
					if (associatedaddress != null) {
						if ("null".equals(id)
								|| StringUtils.isEmpty(id)) {
							if ("null".equals(number)
									|| StringUtils.isEmpty(number) || 
									creatOrg == null || creatOrg.size() <= 0) {
								// With no id, both a customer number and a non-empty create
								// organization are required.
								e.addCancelMessage(row, i, 0, ResManager.loadKDString("请录入客户内码或者录入客户编码和客户创建组织。",
										"CustomerFormPlugin_1", "bd-master-formplugin", new Object[0]));
							}else {
								final String orgnumber = String.valueOf(creatOrg.get("number"));
								if ("null".equals(orgnumber)
										|| StringUtils.isEmpty(orgnumber)) {
									e.addCancelMessage(row, i, 0, ResManager.loadKDString("请录入客户创建组织编码。",
											"CustomerFormPlugin_2", "bd-master-formplugin", new Object[0]));
								}else {
									final DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org",
											new QFilter[] { 
													new QFilter("number", "=", orgnumber)
											});
									if (org == null) {
										e.addCancelMessage(row, i, 0, ResManager.loadKDString("客户创建组织不存在。",
												"CustomerFormPlugin_3", "bd-master-formplugin", new Object[0]));
									}else {
										final DynamicObject customer = BusinessDataServiceHelper.loadSingleFromCache("bd_customer",
												new QFilter[] { 
														new QFilter("number", "=", number),
														new QFilter("createorg", "=", org.getPkValue())
												});
										if (customer == null) {
											e.addCancelMessage(row, i, 0, ResManager.loadKDString("客户数据不存在。",
													"CustomerFormPlugin_4", "bd-master-formplugin", new Object[0]));
										}else {
											final DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address",
													new QFilter[] { 
															new QFilter("customerid", "=", customer.getPkValue().toString()),
															new QFilter("number", "=", associatedaddress.get("number"))
													});
											if (address == null) {
												e.addCancelMessage(row, i, 0, ResManager.loadKDString("输入的关联地址信息不存在。",
														"CustomerFormPlugin_0", "bd-master-formplugin", new Object[0]));
											}else {
												// The resolved key is written into the same map and
												// the map is stored back on the linkman entry, so
												// the import reads the address by id.
												associatedaddress.put("id", Long.valueOf(address.getPkValue().toString()));
												((Map<String, Object>) linkmans.get(i)).put("associatedaddress", associatedaddress);
											}
										}
									}
								}
							}
						}else {
							// When an id is given it is used directly as the customer key, with no
							// organization lookup.
							final DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache("bd_address",new QFilter[] { 
									new QFilter("customerid", "=", id),
									new QFilter("number", "=", associatedaddress.get("number"))
							});
							if (address == null) {
								e.addCancelMessage(row, i, 0, ResManager.loadKDString("输入的关联地址信息不存在。",
										"CustomerFormPlugin_0", "bd-master-formplugin", new Object[0]));
							}else {
								associatedaddress.put("id", Long.valueOf(address.getPkValue().toString()));
								((Map<String, Object>) linkmans.get(i)).put("associatedaddress", associatedaddress);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On load, each of the three fields is editable only when "bizfunction" is non-empty and lacks
	 * its digit ("2" invoice, "3" payment, "4" deliver). Example: "2,3" locks invoice and payment
	 * and leaves deliver editable; an empty value locks all three.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String bizfunction = (String) this.getModel().getValue("bizfunction");

		if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("2")) {
			getView().setEnable(Boolean.TRUE, "invoicecustomerid");
		} else {
			getView().setEnable(Boolean.FALSE,"invoicecustomerid");
		}

		if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("3")) {
			getView().setEnable(Boolean.TRUE, "paymentcustomerid");
		} else {
			getView().setEnable(Boolean.FALSE,"paymentcustomerid");
		}

		if (kd.bos.util.StringUtils.isNotEmpty(bizfunction) && !bizfunction.contains("4")) {
			getView().setEnable(Boolean.TRUE, "delivercustomerid");
		} else {
			getView().setEnable(Boolean.FALSE,"delivercustomerid");
		}
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		// Only the first entry of the change set is read.
		Object newValue = e.getChangeSet()[0].getNewValue();
		if ("bizfunction".equals(propName)){
			// A cleared bizfunction empties all three customer fields and makes them editable. An
			// empty value on load (afterBindData) locks them instead.
			if (newValue == null){
				this.getModel().setValue("invoicecustomerid",null);
				this.getModel().setValue("paymentcustomerid",null);
				this.getModel().setValue("delivercustomerid",null);
				getView().setEnable(Boolean.TRUE, "invoicecustomerid");
				getView().setEnable(Boolean.TRUE, "paymentcustomerid");
				getView().setEnable(Boolean.TRUE, "delivercustomerid");
				return;
			}
			// A field that becomes editable is also cleared; a field that becomes locked keeps its
			// current value.
			if (kd.bos.util.StringUtils.isNotEmpty(newValue.toString()) && !newValue.toString().contains("2")) {
				this.getModel().setValue("invoicecustomerid",null);
				getView().setEnable(Boolean.TRUE, "invoicecustomerid");
			} else {
				getView().setEnable(Boolean.FALSE,"invoicecustomerid");
			}

			if (kd.bos.util.StringUtils.isNotEmpty(newValue.toString()) && !newValue.toString().contains("3")) {
				this.getModel().setValue("paymentcustomerid",null);
				getView().setEnable(Boolean.TRUE, "paymentcustomerid");
			} else {
				getView().setEnable(Boolean.FALSE,"paymentcustomerid");
			}

			if (kd.bos.util.StringUtils.isNotEmpty(newValue.toString()) && !newValue.toString().contains("4")) {
				this.getModel().setValue("delivercustomerid",null);
				getView().setEnable(Boolean.TRUE, "delivercustomerid");
			} else {
				getView().setEnable(Boolean.FALSE,"delivercustomerid");
			}
		}
	}

	@Override
	public void tabSelected(final TabSelectEvent event){
		super.tabSelected(event);
		final String tabKey = event.getTabKey();
		// The three fields sit on the business and invoice tabs, so they are redrawn when either
		// tab is opened.
		if ("tabpageap_biz".equals(tabKey) || "tabpageap_inv".equals(tabKey)){
			this.getView().updateView("invoicecustomerid");
			this.getView().updateView("paymentcustomerid");
			this.getView().updateView("delivercustomerid");
		}
	}
}
