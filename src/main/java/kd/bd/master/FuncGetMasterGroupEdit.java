/*
 * Backs the parameter form of a function that fetches a master data group. The user picks a master
 * type ("1", "2" or "3"), the group standard field that matches that type, and a master attribute
 * chosen from a field tree in a modal dialog. afterBindData and propertyChanged switch which
 * standard field is visible. Clicking masterid builds the tree from the entity named by the
 * "entitynumber" custom parameter, and closedCallBack writes the selected value back into
 * masterid. checkSetting validates these values before getSetting turns them into a call
 * expression string.
 */
package kd.bd.master;

import java.util.EventObject;

import kd.bd.master.util.EntityFieldTreeOption;
import kd.bd.master.util.EntityFieldTreeResult;
import kd.bd.master.util.EntityTreeUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.func.AbstractFuncParamPlugIn;
import kd.bos.util.StringUtils;

/**
 * 获取分类编辑插件。
 */
public class FuncGetMasterGroupEdit extends AbstractFuncParamPlugIn {
	/**
	 * Form id of the field-selection dialog that click opens for masterid.
	 */
	private static final String BOTP_SELECTFIELD = "botp_selectfield";

	@Override
	public void registerListener(EventObject e) {

		super.registerListener(e);
		// Registers masterid so that clicking it reaches click below.
		this.addClickListeners("masterid");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String mastertype = (String)this.getModel().getValue("mastertype");

		// Only hides the two standard fields that do not match the type and shows none, so the
		// matching field keeps whatever visibility the form already gives it; an unknown type
		// changes nothing.
		switch (mastertype) {
		case "1":
			this.getView().setVisible(Boolean.FALSE, new String[] { "customergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "materialgroupstandard" });
			break;
		case "2":
			this.getView().setVisible(Boolean.FALSE, new String[] { "suppliergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "materialgroupstandard" });
			break;
		case "3":
			this.getView().setVisible(Boolean.FALSE, new String[] { "suppliergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "customergroupstandard" });
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a change to any property, not only mastertype, and recomputes visibility each time.
	 * For example, type "2" shows customergroupstandard and hides the supplier and material
	 * fields.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String mastertype = (String)this.getModel().getValue("mastertype");

		switch (mastertype) {
		case "1":
			this.getView().setVisible(Boolean.TRUE, new String[] { "suppliergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "customergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "materialgroupstandard" });
			break;
		case "2":
			this.getView().setVisible(Boolean.TRUE, new String[] { "customergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "suppliergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "materialgroupstandard" });
			break;
		case "3":
			this.getView().setVisible(Boolean.FALSE, new String[] { "suppliergroupstandard" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "customergroupstandard" });
			this.getView().setVisible(Boolean.TRUE, new String[] { "materialgroupstandard" });
			break;
		default:
			break;
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control)evt.getSource()).getKey();
		if ("masterid".equals(key)) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId(FuncGetMasterGroupEdit.BOTP_SELECTFIELD);
			String mastertype = (String)this.getModel().getValue("mastertype");
			// The entity whose fields feed the tree comes from a custom parameter set by whoever
			// opened this form.
			String entitynumber = (String)this.getView().getFormShowParameter().getCustomParam("entitynumber");
			MainEntityType mainType = this.getMasterTypeEntityType(entitynumber);
			// If no metadata is found for the entity number, no dialog opens and masterid stays as
			// it is.
			if (mainType != null) {
				EntityFieldTreeResult result = this.getEntityFieldTreeResult(mastertype, mainType);
				TreeNode tree = EntityTreeUtil.buildBillTree(result.getNodes());
				String treeJson = SerializationUtils.toJsonString(tree);
				// The tree reaches the dialog only as this JSON string under "treenodes".
				showParameter.getCustomParams().put("treenodes", treeJson);
				// The action id must match the case in closedCallBack, or the returned value is
				// ignored.
				showParameter.setCloseCallBack(new CloseCallBack(this, "mastertypeproperty"));
				showParameter.getOpenStyle().setShowType(ShowType.Modal);
				this.getView().showForm(showParameter);
			}
		}
	}

	/**
	 * Includes entry-entity fields and the id field in the tree; mastertype is passed through to
	 * getEntityFieldNodes unchanged.
	 */
	private EntityFieldTreeResult getEntityFieldTreeResult(String mastertype, MainEntityType mainType) {
		EntityFieldTreeOption option = new EntityFieldTreeOption();
		option.setEntityType(mainType);
		option.setReadEntryEntity(true);
		option.setIncludeID(true);
		return EntityTreeUtil.getEntityFieldNodes(mastertype, option);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A dialog closed without a selection returns null, which leaves masterid untouched.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
		case "mastertypeproperty":
			this.getModel().setValue("masterid", returnData);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据实体编码,返回实体类型
	 */
	private MainEntityType getMasterTypeEntityType(String entityNumber) {
		return EntityMetadataCache.getDataEntityType(entityNumber);
	}

	/**
	 * Stops at the first missing value: type first, then attribute, then the standard for that
	 * type. Each failure appends one localized message and returns false.
	 */
	@Override
	public Boolean checkSetting(StringBuilder msgBuilder) {
		Boolean result = true;
		IDataModel model = this.getModel();
		String mastertype = (String)model.getValue("mastertype");
		if (StringUtils.isBlank(mastertype)) {
			msgBuilder.append(ResManager.loadKDString("请选择主数据类型。", "FuncGetMasterGroupEdit_1",
					"bd-master-formplugin", new Object[0]));
			return false;
		}
		String masterid = (String)model.getValue("masterid");
		if (StringUtils.isBlank(masterid)) {
			msgBuilder.append(ResManager.loadKDString("请选择主数据属性。", "FuncGetMasterGroupEdit_5",
					"bd-master-formplugin", new Object[0]));
			return false;
		}

		// Only the standard matching the type is required. For example, type "3" with no material
		// standard fails even if a supplier standard is set. Any other non-blank type passes.
		switch (mastertype) {
		case "1":
			DynamicObject suppliergroupstandard = (DynamicObject)model.getValue("suppliergroupstandard");
			if (suppliergroupstandard == null) {
				msgBuilder.append(ResManager.loadKDString("请选择供应商分类标准。", "FuncGetMasterGroupEdit_2",
						"bd-master-formplugin", new Object[0]));
				result = false;
			}
			break;
		case "2":
			DynamicObject customergroupstandard = (DynamicObject)model.getValue("customergroupstandard");
			if (customergroupstandard == null) {
				msgBuilder.append(ResManager.loadKDString("请选择客户分类标准。", "FuncGetMasterGroupEdit_3",
						"bd-master-formplugin", new Object[0]));
				result = false;
			}
			break;
		case "3":
			DynamicObject materialgroupstandard = (DynamicObject)model.getValue("materialgroupstandard");
			if (materialgroupstandard == null) {
				msgBuilder.append(ResManager.loadKDString("请选择物料分类标准。", "FuncGetMasterGroupEdit_4",
						"bd-master-formplugin", new Object[0]));
				result = false;
			}
			break;
		default:
			result = true;

		}
		return result;
	}

	/**
	 * Expects mastertype to be non-blank, which checkSetting ensures.
	 */
	@Override
	public String getSetting() {

		IDataModel model = this.getModel();
		Object masterid = model.getValue("masterid");
		String mastertype = (String)model.getValue("mastertype");
		Object groupstandard = null;

		// An empty standard becomes 0L rather than null. The default branch reads the material
		// standard.
		switch (mastertype) {
		case "1":
			groupstandard = model.getValue("suppliergroupstandard") == null ? Long.valueOf(0L)
					: ((DynamicObject)model.getValue("suppliergroupstandard")).getPkValue();
			break;
		case "2":
			groupstandard = model.getValue("customergroupstandard") == null ? Long.valueOf(0L)
					: ((DynamicObject)model.getValue("customergroupstandard")).getPkValue();
			break;
		case "3":
			groupstandard = model.getValue("materialgroupstandard") == null ? Long.valueOf(0L)
					: ((DynamicObject)model.getValue("materialgroupstandard")).getPkValue();
			break;
		default:
			groupstandard = model.getValue("materialgroupstandard") == null ? Long.valueOf(0L)
					: ((DynamicObject)model.getValue("materialgroupstandard")).getPkValue();
			break;
		}
		// masterid is inserted without quotes, while type and standard are quoted. For example,
		// func id F, masterid number, type "1" and standard pk 100 give F(number,'1','100').
		return String.format("%1$s(%2$s,'%3$s','%4$s')", this.getFuncId(), masterid, mastertype,
				groupstandard);
	}
}
