// Stand-in of the platform (kd.bos): the main type of an entity, read from its form file.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final LocaleString displayName;

    public MainEntityType(String name, String alias, String displayName) {
        super(name, alias);
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    public LocaleString getDisplayName() { return displayName; }
}
