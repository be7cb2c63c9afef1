/*
 * Narrows a base-data list to supplier statuses that are not excluded, unless the list was opened
 * with a show-all parameter. buildBaseDataCoreFilter reads the allowed status ids from a shared
 * distributed cache under the key supplierStatus. When that entry is absent or empty,
 * getSupplierStatusPk loads the ids from the database and stores them back, so later calls can
 * take them from the cache.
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

/**
 * @Description : 供应商状态过滤插件，排除已配置为排除的供应商状态
 */
public class SupplierStatusFilterController extends AbstractBasedataController {
    private static final long serialVersionUID = 1L;

    private static final String SUPPLIERSTATUS_SIGN = "supplierStatus";

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e) {
         Object showAllListSupplier = e.getListShowParameter().getCustomParam("showAllListSupplier");
         Object setShowAll =  e.getListShowParameter().getCustomParam("setSupStatusShowAll");
         // The two flags are read differently: setSupStatusShowAll must be exactly the text true,
         // while showAllListSupplier goes through Boolean.parseBoolean, so a value of TRUE skips
         // filtering only for showAllListSupplier.
         if ((setShowAll!=null && "true".equals(setShowAll.toString())) || (showAllListSupplier!=null && Boolean.parseBoolean(showAllListSupplier.toString())))	return;

        DistributeSessionlessCache supplierStatusCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion", new DistributeCacheHAPolicy(true, true));
        if (supplierStatusCache != null) {
            String[] supplierStatusPks = supplierStatusCache.getList(SUPPLIERSTATUS_SIGN);
            if (supplierStatusPks == null || supplierStatusPks.length == 0) {
                e.getQfilters().add(new QFilter("supplier_status","in", getSupplierStatusPk(supplierStatusCache)));
            } else {
                // Cached ids are strings, and each must parse as a long or Long.parseLong throws
                // NumberFormatException.
                e.getQfilters().add(new QFilter("supplier_status","in", Arrays.asList(supplierStatusPks).stream().map(pk-> Long.parseLong(pk)).collect(Collectors.toList())));
            }
        }
    }

    private List<Long> getSupplierStatusPk(DistributeSessionlessCache supplierStatusCache) {
        List<Long> ids = null;
        List<String> pks = null;
        StringBuilder sql = new StringBuilder();
        // Keeps a status only when no row in the exclusion table points at it through
        // FSUPPLIERSTATUS.
        sql.append(" SELECT FID FROM T_BD_SUPPLIERSTATUS A WHERE(SELECT COUNT(1) FROM T_BD_SUPPLIERSTATUSEXCLUD B WHERE A.FID=B.FSUPPLIERSTATUS)=0 ");
        // Appending a random UUID to the class name gives every query a distinct name.
        DataSet ds = DB.queryDataSet(getClass().getName() + UUID.randomUUID(), DBRoute.basedata, sql.toString(), null);
        if (ds != null) {
            ids = new ArrayList<Long>();
            pks = new ArrayList<String>();
            for (Row row : ds) {
                ids.add(row.getLong("FID"));
                // The long form feeds this call's filter, and the string form is what the cache
                // holds.
                pks.add(row.getString("FID"));
            }
            ds.close();
            supplierStatusCache.addList(SUPPLIERSTATUS_SIGN, pks.toArray(new String[pks.size()]));
        }
        return ids;
    }
}
