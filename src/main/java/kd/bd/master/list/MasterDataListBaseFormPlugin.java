/*
 * Base list plugin for customer and supplier lists. On bind it seeds createOrg and fills the
 * cmbstandardlst combo from every record of the type's groupstandard entity. It also selects the
 * first standard when none is cached yet. Afterwards, the cached standard follows combo changes
 * and createOrg follows the organization filter.
 */
package kd.bd.master.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.filter.FilterChangedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 客户、供应商列表的基类：注册工具栏 toolbarap；页面缓存 createOrg 保存业务组织（打开时为当前组织，之后为过滤中选的 createorg），
 * 下拉 cmbstandardlst 列出本实体的分类标准，选中的标准保存在页面缓存 standard。
 */
public abstract class MasterDataListBaseFormPlugin extends AbstractListPlugin {

	protected abstract String getType();

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners("toolbarap");
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Seeded once, like standard below, so rebinds keep the user's earlier choices.
		if (this.getPageCache().get("createOrg") == null) {
			this.getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
		}
		List<ComboItem> items = new ArrayList<>();
		for (DynamicObject standard : BusinessDataServiceHelper.load(this.getType() + "groupstandard", "id,name", new QFilter[0])) {
			items.add(new ComboItem(new LocaleString(standard.getString("name")), standard.getString("id")));
		}
		ComboEdit combo = this.getControl("cmbstandardlst");
		combo.setComboItems(items);
		// The first item becomes the default only when nothing is cached; for example, items A and
		// B with an empty cache select A. With no standards, both the combo and the cache stay
		// empty.
		if (!items.isEmpty() && this.getPageCache().get("standard") == null) {
			this.getPageCache().put("standard", items.get(0).getValue());
			this.getModel().setValue("cmbstandardlst", items.get(0).getValue());
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		if ("cmbstandardlst".equals(e.getProperty().getName())) {
			// Cached as the combo's string value, which is the standard's id text.
			this.getPageCache().put("standard", (String) this.getModel().getValue("cmbstandardlst"));
		}
	}

	@Override
	public void filterChanged(FilterChangedEvent e) {
		super.filterChanged(e);
		Object org = e.getFilterValue("createorg");
		// A cleared filter keeps the previous createOrg; only a chosen organization replaces it.
		if (org != null) {
			this.getPageCache().put("createOrg", GroupStandardUtils.getDataByType(org).toString());
		}
	}
}
