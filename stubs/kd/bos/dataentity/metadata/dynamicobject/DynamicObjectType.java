// Stand-in of the platform (kd.bos): an entity or entry row type with its declared properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final String alias;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) { this(name, null); }

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() { return name; }

    public String getAlias() { return alias; }

    public DynamicProperty getProperty(String name) { return properties.get(name); }

    public List<DynamicProperty> getProperties() { return new ArrayList<>(properties.values()); }

    /** Host side: declares a property (used when the form file is read). */
    public void addProperty(DynamicProperty property) { properties.put(property.getName(), property); }

    @Override public String toString() { return name; }
}
