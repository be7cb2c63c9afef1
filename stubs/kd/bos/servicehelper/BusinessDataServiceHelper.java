// Stand-in of the platform (kd.bos): the in-memory store of records by entity number, read directly or via the cache;
// a record of an entity whose table (its alias) is in schema.sql is also that table's row in the database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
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
            writeRow(obj);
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
            DynamicObject obj = records.remove(String.valueOf(pk));
            if (obj != null && !columns(obj).isEmpty()) {
                DB.execute(DBRoute.basedata, "delete from " + obj.getDataEntityType().getAlias() + " where fid = ?", obj.getPkValue());
            }
        }
        new DataEntityCacheManager(new DynamicObjectType(entity)).removeByPrimaryKey(pks);
    }

    // Column F<field> holds the field.
    private static List<String> columns(DynamicObject obj) {
        String table = obj.getDataEntityType().getAlias();
        return table == null ? List.of() : DB.columns(table).stream().filter(c -> obj.containsProperty(field(c))).toList();
    }

    private static String field(String column) { return column.substring(1).toLowerCase(); }

    // The database keeps an empty text as one space, and so does the record.
    private static void writeRow(DynamicObject obj) {
        List<String> cols = columns(obj);
        if (!cols.isEmpty()) {
            cols.stream().filter(c -> "".equals(obj.getString(field(c)))).forEach(c -> obj.set(field(c), " "));
            DB.execute(DBRoute.basedata, "merge into " + obj.getDataEntityType().getAlias() + " (" + String.join(", ", cols) + ") key (fid) values ("
                    + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", cols.stream().map(c -> obj.getString(field(c))).toArray());
        }
    }

    // The stored records of the entity take the values that the SQL left in their rows.
    private static Map<String, DynamicObject> records(String entity) {
        Map<String, DynamicObject> records = STORE.getOrDefault(entity, Map.of());
        DynamicObject any = records.isEmpty() ? null : records.values().iterator().next();
        List<String> cols = any == null ? List.of() : columns(any);
        if (!cols.isEmpty()) {
            for (Row row : DB.queryDataSet("store", DBRoute.basedata, "select " + String.join(", ", cols) + " from " + any.getDataEntityType().getAlias(), null)) {
                DynamicObject obj = records.get(row.getString("fid"));
                for (String c : obj == null ? List.<String>of() : cols) {
                    if (!Objects.equals(row.getString(c), obj.getString(field(c)))) {
                        obj.set(field(c), row.getString(c));
                    }
                }
            }
        }
        return records;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject obj = records(entity).get(String.valueOf(pk));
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
                DynamicObject stored = records(b.getBaseEntityId()).get(String.valueOf(ref.getPkValue()));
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
        for (DynamicObject obj : records(entity).values()) {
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

    /**
     * The fields argument is not used here, so the record comes back with all its properties,
     * while the platform loads only the listed properties.
     */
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

    /**
     * The fields argument is dropped here, unlike the platform, which reads only the listed
     * properties.
     */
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

    /**
     * The fields argument is dropped here, so every property is returned, while the platform reads
     * only the listed properties.
     */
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
