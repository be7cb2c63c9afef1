/*
 * Base form plugin for material forms. It registers the classification, unit and business-info
 * toolbars and rebuilds the classification entry after each data load. Before a copy operation it
 * stores the source record's primary key in the page cache under copyMatId. Subclasses give
 * getType, the entity number used for the classification records.
 */
package kd.bd.master;

import java.util.EventObject;

import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

/**
 * 物料表单的基类：注册分类标准、单位和各业务信息页签的工具栏，加载分类标准分录，复制前记下源物料（页面缓存 copyMatId）。
 */
public abstract class MasterDataFormPlugin extends AbstractBasePlugIn {

	public abstract String getType();

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners("toolbar_standard", "toolbar_unitinfo", "toolbar_inventoryinfo", "toolbar_purchaseinfo",
				"toolbar_salinfo", "toolbar_mftinfo", "toolbar_inspectinfo", "toolbar_calinfo");
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// Reload before locking: setGrouptandard disables standardid only on the rows
		// setGroupStandard has just created.
		GroupStandardHelper.setGroupStandard(this.getModel().getDataEntity().getPkValue(),
				MasterDataHelper.getUseOrg(this.getView()).toString(), null, this.getModel(), this.getView(), this.getType());
		GroupStandardHelper.setGrouptandard(this.getModel(), this.getView(), this.getPageCache(), this.getType());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// The key is stored before super runs, so it holds the pk of the record being copied, as
		// text; String.valueOf turns a null pk into "null".
		if ("copy".equals(((FormOperate) args.getSource()).getOperateKey())) {
			this.getPageCache().put("copyMatId", String.valueOf(this.getModel().getDataEntity().getPkValue()));
		}
		super.beforeDoOperation(args);
	}
}
