// Stand-in of the platform (kd.bos): the read cache of stored records by entity and pk.
package kd.bos.orm.datamanager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicObject;

public class DataEntityCacheManager {
    private static final Map<String, Map<String, DynamicObject>> CACHE = new HashMap<>();
    private final String entity;

    public DataEntityCacheManager(DynamicObjectType type) { this.entity = type.getName(); }

    public void removeByPrimaryKey(Object... pks) {
        Map<String, DynamicObject> m = CACHE.get(entity);
        for (Object pk : pks) {
            if (m != null) {
                m.remove(String.valueOf(pk));
            }
        }
    }

    public static boolean isCached(String entity, Object pk) {
        return CACHE.getOrDefault(entity, Map.of()).containsKey(String.valueOf(pk));
    }

    /** Host side: the cached record, read by the loader (and kept when found) if not cached yet. */
    public static DynamicObject read(String entity, Object pk, Supplier<DynamicObject> loader) {
        Map<String, DynamicObject> m = CACHE.computeIfAbsent(entity, k -> new HashMap<>());
        DynamicObject obj = m.get(String.valueOf(pk));
        if (obj == null && (obj = loader.get()) != null) {
            m.put(String.valueOf(pk), obj);
        }
        return obj;
    }

    /** Host side: empties the cache. */
    public static void reset() { CACHE.clear(); }
}
