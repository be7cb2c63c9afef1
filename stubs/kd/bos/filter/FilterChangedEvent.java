// Stand-in of the platform (kd.bos): a value of a list filter changed; all current filter values by field key.
package kd.bos.filter;

import java.util.EventObject;
import java.util.Map;

public class FilterChangedEvent extends EventObject {
    private final String fieldKey;
    private final Map<String, Object> values;

    public FilterChangedEvent(Object source, String fieldKey, Map<String, Object> values) {
        super(source);
        this.fieldKey = fieldKey;
        this.values = values;
    }

    public String getFieldKey() { return fieldKey; }

    public Object getFilterValue(String fieldKey) { return values.get(fieldKey); }
}
