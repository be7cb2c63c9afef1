// Stand-in of the platform (kd.bos): values for new entry rows: fields and one value array per row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) { this.fields.addAll(Arrays.asList(fields)); }

    /** A field, with its value for rows 0, 1, ... */
    public void addField(String field, Object... values) {
        fields.add(field);
        for (int i = 0; i < values.length; i++) {
            if (i == rows.size()) {
                rows.add(new Object[0]);
            }
            Object[] row = Arrays.copyOf(rows.get(i), fields.size());
            row[fields.size() - 1] = values[i];
            rows.set(i, row);
        }
    }

    public void addRow(Object... values) { rows.add(values); }

    public List<String> getFields() { return fields; }

    public int getCount() { return rows.size(); }

    public Object getValue(String field, int row) {
        Object[] values = rows.get(row);
        int i = fields.indexOf(field);
        return i < values.length ? values[i] : null;
    }
}
