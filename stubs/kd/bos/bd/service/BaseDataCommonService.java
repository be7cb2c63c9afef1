// Stand-in of the platform (kd.bos): which base-data entities run the new data model (none unless set).
package kd.bos.bd.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDataCommonService {
    private static final Set<String> NEW_MODEL = ConcurrentHashMap.newKeySet();

    public static boolean isNewModel(String entityNumber) {
        return NEW_MODEL.contains(entityNumber);
    }

    public static void setNewModel(String entity, boolean on) {
        if (on) {
            NEW_MODEL.add(entity);
        } else {
            NEW_MODEL.remove(entity);
        }
    }

    public static void reset() {
        NEW_MODEL.clear();
    }
}
