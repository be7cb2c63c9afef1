/*
 * Base list plugin for classification standard lists. It seeds the page cache's createOrg with the
 * current organization on first bind and updates it when the createorg filter changes. It also
 * restricts the organization picker in the filter. BatchUpdFieldHelper and
 * MasterDataHelper.getUseOrg read the same createOrg key from this page's cache.
 */
package kd.bd.master.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterChangedEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 客户、供应商分类标准列表的基类：页面缓存 createOrg 保存业务组织（打开时为当前组织，之后为过滤中选的 createorg，清空时为空），
 * 过滤中的组织 F7 只列出可选的业务组织。
 */
public abstract class GroupStandardTempListPlugin extends AbstractListPlugin {

	protected abstract String getMasterEntityNumber();

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Only the first bind seeds the value, so a later rebind keeps the organization chosen in
		// the filter.
		if (this.getPageCache().get("createOrg") == null) {
			this.getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
		}
	}

	@Override
	public void filterChanged(FilterChangedEvent e) {
		super.filterChanged(e);
		if ("createorg".equals(e.getFieldKey())) {
			Object org = e.getFilterValue("createorg");
			// A cleared filter stores an empty string instead of removing the key, so
			// beforeBindData does not reseed it.
			this.getPageCache().put("createOrg", org == null ? "" : GroupStandardUtils.getDataByType(org).toString());
		}
	}

	/**
	 * bos_org 只列出 GroupStandardUtils.getOrgSet 给出的组织，并带上主数据的管控视图方案。
	 */
	@Override
	public void beforeF7Select(BeforeFilterF7SelectEvent event) {
		if (!"bos_org".equals(event.getRefEntityId())) {
			return;
		}
		List<Long> orgIds = new ArrayList<>();
		// Entries without an id are skipped; each id is parsed from its text form.
		for (DynamicObject org : GroupStandardUtils.getOrgSet(this.getMasterEntityNumber(), this.getView().getFormShowParameter().getAppId())) {
			if (org.get("id") != null) {
				orgIds.add(Long.valueOf(org.get("id").toString()));
			}
		}
		event.getQfilters().add(new QFilter("id", "in", orgIds));
		// Without a control view the picker gets only the id filter.
		DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(this.getMasterEntityNumber());
		if (ctrlview != null) {
			event.addCustomParam("orgFuncId", ctrlview.getString("treetype"));
			event.addCustomParam("orgViewSchemeNumber", ctrlview.getString("number"));
		}
	}
}
