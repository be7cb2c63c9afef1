/*
 * Opens bd_batchupdfield as a modal form for the selected list rows. It passes the entity number,
 * the rows' primary keys and the organization the list plugins keep in the page cache under
 * createOrg.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.master.util.FormShowParameterUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;

/**
 * 批量修改字段：打开表单 bd_batchupdfield，传入 entity、dataIds 和业务组织 createOrg
 */
public class BatchUpdFieldHelper {

	public static void showBatchUpdForm(IFormView view, IPageCache pageCache, String entityNumber, ListSelectedRowCollection rows) {
		// With nothing selected the user gets a tip and no form opens.
		if (rows.size() <= 0) {
			view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BatchUpdFieldHelper_0", "bd-master-formplugin", new Object[0]));
			return;
		}
		List<Object> ids = new ArrayList<>(rows.size());
		for (ListSelectedRow row : rows) {
			ids.add(row.getPrimaryKeyValue());
		}
		Map<String, Object> params = new HashMap<>();
		params.put("entity", entityNumber);
		params.put("dataIds", ids);
		// Passed on as found: it is null if never cached, and an empty string after
		// GroupStandardTempListPlugin clears its organization filter.
		params.put("createOrg", pageCache.get("createOrg"));
		view.showForm(FormShowParameterUtil.getDynamicForm("bd_batchupdfield", params, null, ShowType.Modal,
				ResManager.loadKDString("批量修改", "BatchUpdFieldHelper_1", "bd-master-formplugin", new Object[0])));
	}
}
