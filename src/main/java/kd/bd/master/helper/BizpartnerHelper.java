/*
 * Reads the business-partner switch and reassigns the bizpartner field of customers or suppliers
 * in bulk. Both public update methods share one private routine. That routine checks the partner
 * exists, loads each record by id and saves all found records in one call.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 商务伙伴：启用开关（参数实体 bd_basedataparam 的 enablepartner）和批量修改客户、供应商的商务伙伴（bizpartner）
 */
public class BizpartnerHelper {

	public static boolean isEnablepartner() {
		DynamicObject[] params = BusinessDataServiceHelper.load("bd_basedataparam", "enablepartner", new QFilter[0]);
		// No parameter record means the feature counts as off; only the first record is read.
		return params.length > 0 && params[0].getBoolean("enablepartner");
	}

	public void updateCustomerBizPartner(List<Long> customerIds, Long bizPartnerId) throws Exception {
		updateBizPartner("bd_customer", customerIds, bizPartnerId);
	}

	public void updateSupplierBizPartner(List<Long> supplierIds, Long bizPartnerId) throws Exception {
		updateBizPartner("bd_supplier", supplierIds, bizPartnerId);
	}

	private void updateBizPartner(String entityNumber, List<Long> ids, Long bizPartnerId) {
		// The partner is checked before any record is loaded, so a missing partner changes
		// nothing.
		if (BusinessDataServiceHelper.loadSingleFromCache(bizPartnerId, "bd_bizpartner") == null) {
			throw new KDBizException(ResManager.loadKDString("商务伙伴不存在。", "BizpartnerHelper_0", "bd-master-formplugin", new Object[0]));
		}
		List<DynamicObject> datas = new ArrayList<>(ids.size());
		for (Long id : ids) {
			DynamicObject data = BusinessDataServiceHelper.loadSingle(id, entityNumber);
			// Ids without a record are skipped; the save still runs, with an empty array when none
			// is found.
			if (data != null) {
				data.set("bizpartner", bizPartnerId);
				datas.add(data);
			}
		}
		BusinessDataServiceHelper.save(datas.toArray(new DynamicObject[0]));
	}
}
