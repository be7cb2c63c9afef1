// Stand-in of the platform (kd.bos): permission checks against grants held in memory.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<List<Object>> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, long orgId, String appId, String entity, String permItem) {
        GRANTS.add(Arrays.asList(userId, orgId, appId, entity, permItem));
    }

    /** 1 when the user holds the permission item on the entity in the org (dimType is not looked at), else 0. */
    public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNumber, String permItem) {
        return GRANTS.contains(Arrays.asList(userId, dimId, appId, entityNumber, permItem)) ? 1 : 0;
    }

    public static void reset() {
        GRANTS.clear();
    }
}
