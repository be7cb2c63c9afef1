// Stand-in of the platform (kd.bos): a filter on a property path ("=", "!=", "in") tested against stored records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject obj) {
        List<Object> found = new ArrayList<>();
        collect(obj, property.split("\\."), 0, found);
        return switch (cp) {
            case "=" -> found.stream().anyMatch(v -> eq(v, value));
            case "!=" -> found.stream().noneMatch(v -> eq(v, value));
            case "in" -> found.stream().anyMatch(v -> items(value).stream().anyMatch(x -> eq(v, x)));
            // Any comparison other than "=", "!=" and "in" throws here, while the platform's
            // QFilter also accepts others such as ">" and "like".
            default -> throw new UnsupportedOperationException(cp);
        };
    }

    // An entry on the path gives one value per row.
    private static void collect(Object cur, String[] path, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection rows && i < path.length) {
            rows.forEach(r -> collect(r, path, i, out));
        } else if (i < path.length && cur instanceof DynamicObject d) {
            collect(d.get(path[i]), path, i + 1, out);
        } else {
            out.add(i == path.length ? cur : null);
        }
    }

    private static Collection<?> items(Object v) {
        return v instanceof Collection<?> c ? c : v instanceof Object[] a ? Arrays.asList(a) : List.of(v);
    }

    // Records compare by pk, booleans as 1/0, numbers (and numeric text) by value; null equals "" and 0.
    private static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            Object o = a == null ? b : a;
            return o == null || o.equals("") || o instanceof BigDecimal n && n.signum() == 0;
        }
        return a instanceof BigDecimal x && b instanceof BigDecimal y ? x.compareTo(y) == 0 : a.toString().equals(b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject d) {
            v = d.getPkValue();
        }
        if (v instanceof Boolean b) {
            v = b ? "1" : "0";
        }
        if (v instanceof Number || v != null && v.toString().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(v.toString());
        }
        return v == null ? null : v.toString();
    }
}
