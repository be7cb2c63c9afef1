/*
 * Restricts the parent picker of a base-data form so that a record cannot choose itself as its own
 * parent. registerListener attaches beforeF7Select to the "parent" field, and that handler adds an
 * id-not-equal filter to the list that opens.
 */
package kd.bd.master;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料查询过滤
 */
public class BaseDataF7SelectPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{

	@Override
	public void registerListener(EventObject e) {

		//绑定父级基础资料字段
		BasedataEdit baseDataF7 = (BasedataEdit) this.getControl("parent");
		// The parent field is cast and used without a null check, so the layout must contain it.
		baseDataF7.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		FormShowParameter param = beforeF7SelectEvent.getFormShowParameter();
		// Without a close callback the target control key cannot be read, so the event is ignored.
		if(null == param || null == param.getCloseCallBack()) {
			return;
		}
		String controlkey=param.getCloseCallBack().getControlKey();

		if(param instanceof ListShowParameter && "parent".equals(controlkey)) {
			ListShowParameter listShowParameter = (ListShowParameter)param;
			ListFilterParameter listFilter = listShowParameter.getListFilterParameter();
			List<QFilter> filters = listFilter.getQFilters();
			//排除自身
			Object id = this.getModel().getValue("id");
			QFilter idFilter = new QFilter("id", "!=", id);
			// The filter is appended to the existing filter list when one exists; otherwise it
			// becomes the list's only filter.
			if(null != filters) {
				filters.add(idFilter);
			}else {
				listFilter.setFilter(idFilter);
			}


		}
	}
}
