// Stand-in of the platform (kd.bos): a declared field of an entity, with its type word and default value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class DynamicProperty {
    private final String name;
    private final String type;

    public DynamicProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public String getType() { return type; }

    public Object getDefaultValue() {
        return switch (type) {
            case "text", "combo" -> "";
            case "mltext" -> new OrmLocaleValue("");
            case "long" -> 0L;
            case "integer" -> 0;
            case "decimal" -> BigDecimal.ZERO;
            case "boolean" -> false;
            default -> null;
        };
    }
}
