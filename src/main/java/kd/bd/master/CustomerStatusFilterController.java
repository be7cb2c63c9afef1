/*
 * Limits customer selection lists to certain customer statuses by adding an "in" filter on
 * "customerstatus". A list opened with the show-all parameters gets no filter. The allowed status
 * ids are kept as strings in a shared distributed cache under "customerStatus". On a cache miss
 * they are read from the database as every status with no row in the exclusion table, and the
 * result is written back to the cache.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasedataController;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;

public class CustomerStatusFilterController extends AbstractBasedataController {
	
	private static final long serialVersionUID = 1L;
	private static final String CUSTOMERSTATUS_SIGN = "customerStatus";
	
	@Override
	public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
		// Either parameter bypasses the filter. "setCusStatusShowAll" must equal exactly "true",
		// while "showAllListCustomer" goes through Boolean.parseBoolean, which ignores case.
		Object showAllListCustomer = event.getListShowParameter().getCustomParam("showAllListCustomer");
		Object setShowAll = event.getListShowParameter().getCustomParam("setCusStatusShowAll");
		if ((setShowAll != null && "true".equals(setShowAll.toString())) ||
				(showAllListCustomer != null && Boolean.parseBoolean(showAllListCustomer.toString()))) {
			return;
		}
		DistributeSessionlessCache customerStatusCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion", new DistributeCacheHAPolicy(true, true));
		// If no cache is returned, no status filter is added at all.
		if (customerStatusCache != null) {
			String[] customerStatusPks = customerStatusCache.getList(CUSTOMERSTATUS_SIGN);
			// An empty cached list counts as a miss, so an empty result from the database is
			// queried again on the next call.
			if (customerStatusPks == null || customerStatusPks.length == 0) {
				event.getQfilters().add(new QFilter("customerstatus", "in", this.getCustomerStatusPk(customerStatusCache)));
			} else {
				// Cached values are strings and are parsed back to Long so they match the id
				// column.
				event.getQfilters().add(new QFilter("customerstatus", "in", Arrays.asList(customerStatusPks).stream().map(pk->Long.parseLong(pk)).collect(Collectors.toList())));
			}
		}
	}
	
	private List<Long> getCustomerStatusPk(DistributeSessionlessCache customerStatusCache) {
		List<Long> ids = null;
		List<String> pks = null;
		StringBuilder sql = new StringBuilder();
		// Selects each status whose FID has zero matching FCUSTOMERSTATUS rows in the exclusion
		// table.
		sql.append(" SELECT FID FROM T_BD_CUSTOMERSTATUS A WHERE(SELECT COUNT(1) FROM T_BD_CUSTOMERSTATUSEXCLUD B WHERE A.FID=B.FCUSTOMERSTATUS)=0  ");
		// The class name plus a random UUID gives each query its own DataSet name.
		DataSet ds = DB.queryDataSet(this.getClass().getName() + UUID.randomUUID(), DBRoute.basedata, sql.toString(), null);
		if (ds != null) {
			ids = new ArrayList<>();
			pks = new ArrayList<>();
			for (Row row : ds) {
				ids.add(row.getLong("FID"));
				// Both forms are kept: longs for the returned filter, strings for the cache.
				pks.add(row.getString("FID"));
			}
			ds.close();
			customerStatusCache.addList(CUSTOMERSTATUS_SIGN, pks.toArray(new String[pks.size()]));
		}
		return ids;
	}
}
