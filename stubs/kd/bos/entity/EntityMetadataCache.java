// Stand-in of the platform (kd.bos): entity types by number, from the form files (none when there is no form file).
package kd.bos.entity;

import kd.bos.metadata.FormMetadata;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        FormMetadata form = number == null ? null : FormMetadata.get(number);
        return form != null ? form.getEntityType() : null;
    }
}
