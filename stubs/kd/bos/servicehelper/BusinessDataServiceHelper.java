// Stand-in of the platform (kd.bos): the in-memory store of records by entity number, read directly or via the cache.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final long FIRST_ID = 100000L;
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();
    private static long nextId = FIRST_ID;

    /** Stores copies of the records; header and entry rows with id 0 get new ids first. */
    public static Object[] save(DynamicObject... objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            Map<String, DynamicObject> records = STORE.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>());
            assignIds(obj, records);
            pks[i] = obj.getPkValue();
            records.put(String.valueOf(pks[i]), obj.copy());
            new DataEntityCacheManager(obj.getDataEntityType()).removeByPrimaryKey(pks[i]);
        }
        return pks;
    }

    private static void assignIds(DynamicObject obj, Map<String, DynamicObject> records) {
        if (obj.getLong("id") == 0L) {
            do {
                nextId++;
            } while (records.containsKey(String.valueOf(nextId)));
            obj.set("id", nextId);
        }
        for (DynamicProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(row -> assignIds(row, Map.of()));
            }
        }
    }

    public static void delete(String entity, Object... pks) {
        Map<String, DynamicObject> records = STORE.getOrDefault(entity, new HashMap<>());
        for (Object pk : pks) {
            records.remove(String.valueOf(pk));
        }
        new DataEntityCacheManager(EntityMetadataCache.getDataEntityType(entity)).removeByPrimaryKey(pks);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject obj = STORE.getOrDefault(entity, Map.of()).get(String.valueOf(pk));
        return obj == null ? null : copyOut(obj, 2);
    }

    // A copy whose base-data references are the records stored now (two levels deep).
    private static DynamicObject copyOut(DynamicObject obj, int depth) {
        DynamicObject c = obj.copy();
        refresh(c, depth);
        return c;
    }

    private static void refresh(DynamicObject obj, int depth) {
        for (DynamicProperty p : depth == 0 ? List.<DynamicProperty>of() : obj.getDataEntityType().getProperties()) {
            if (p instanceof BasedataProp b && obj.get(p.getName()) instanceof DynamicObject ref) {
                DynamicObject stored = STORE.getOrDefault(b.getBaseEntityId(), Map.of()).get(String.valueOf(ref.getPkValue()));
                if (stored != null) {
                    obj.set(p.getName(), copyOut(stored, depth - 1));
                }
            } else if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(row -> refresh(row, depth));
            }
        }
    }

    private static List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : STORE.getOrDefault(entity, Map.of()).values()) {
            boolean ok = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                ok &= f.test(obj);
            }
            if (ok) {
                found.add(obj);
            }
        }
        return found;
    }

    /** All matching records (all records when filters is null); fields are not narrowed. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return query(entity, filters).stream().map(o -> copyOut(o, 2)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = query(entity, filters);
        return found.isEmpty() ? null : copyOut(found.get(0), 2);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        DynamicObject obj = DataEntityCacheManager.read(entity, pk, () -> loadSingle(pk, entity));
        return obj == null ? null : obj.copy();
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, filters).values().stream().findFirst().orElse(null);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingleFromCache(entity, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : query(entity, filters)) {
            result.put(obj.getPkValue(), DataEntityCacheManager.read(entity, obj.getPkValue(), () -> copyOut(obj, 2)).copy());
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, filters);
    }

    /** Host side: empties the store and the cache. */
    public static void reset() {
        STORE.clear();
        DataEntityCacheManager.reset();
        nextId = FIRST_ID;
    }
}
