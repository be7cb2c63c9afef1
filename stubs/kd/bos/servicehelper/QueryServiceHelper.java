// Stand-in of the platform (kd.bos): queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, null, filters) != null;
    }
}
