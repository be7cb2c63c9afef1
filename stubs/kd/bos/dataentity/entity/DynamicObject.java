// Stand-in of the platform (kd.bos): a record of an entity; values by property name, base data as records.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
        for (DynamicProperty p : type.getProperties()) {
            values.put(p.getName(), p.getDefaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() { return type; }

    public DynamicObjectType getDataEntityType() { return type; }

    public Object getPkValue() { return values.get("id"); }

    public boolean containsProperty(String prop) { return type.getProperty(prop) != null || values.containsKey(prop); }

    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (dot < 0) {
            return values.get(prop);
        }
        return values.get(prop.substring(0, dot)) instanceof DynamicObject d ? d.get(prop.substring(dot + 1)) : null;
    }

    public void set(String prop, Object value) {
        DynamicProperty p = type.getProperty(prop);
        String t = "id".equals(prop) ? "long" : p == null ? "" : p.getType();
        if (p instanceof BasedataProp b && isPk(value)) {
            value = BusinessDataServiceHelper.loadSingle(value, b.getBaseEntityId());
        } else if (value instanceof String s && "mltext".equals(t)) {
            value = new OrmLocaleValue(s);
        } else if (isPk(value) && ("long".equals(t) || "integer".equals(t) || "decimal".equals(t))) {
            BigDecimal n = new BigDecimal(value.toString());
            value = "long".equals(t) ? (Object) n.longValue() : "integer".equals(t) ? (Object) n.intValue() : n;
        } else if ("boolean".equals(t) && value != null && !(value instanceof Boolean)) {
            value = "1".equals(value.toString()) || "true".equals(value.toString());
        }
        values.put(prop, value);
    }

    private static boolean isPk(Object v) {
        return v instanceof Number || v instanceof String s && s.matches("-?\\d+(\\.\\d+)?");
    }

    public String getString(String prop) {
        Object v = get(prop);
        return v == null ? null : v instanceof DynamicObject d ? String.valueOf(d.getPkValue()) : v.toString();
    }

    public long getLong(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObject d) {
            v = d.getPkValue();
        }
        if (v instanceof Boolean b) {
            return b ? 1L : 0L;
        }
        return v instanceof Number n ? n.longValue() : v == null || v.toString().isEmpty() ? 0L : new BigDecimal(v.toString()).longValue();
    }

    public boolean getBoolean(String prop) {
        Object v = get(prop);
        return v instanceof Boolean b ? b : v instanceof Number n ? n.doubleValue() != 0 : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public DynamicObject getDynamicObject(String prop) { return (DynamicObject) get(prop); }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object v = get(prop);
        if (v == null) {
            v = new DynamicObjectCollection(new DynamicObjectType(prop));
            values.put(prop, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** Deep copy: entries and referenced records are copied too, ids kept. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, copyValue(v)));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject d) {
            return d.copy();
        }
        if (v instanceof DynamicObjectCollection rows) {
            DynamicObjectCollection c = new DynamicObjectCollection(rows.getDynamicObjectType());
            rows.forEach(r -> c.add(r.copy()));
            return c;
        }
        return v;
    }
}
