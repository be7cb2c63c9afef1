// Stand-in of the platform (kd.bos): entity types by number, from the form files (an empty type when none).
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.FormMetadata;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> LENIENT = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        FormMetadata form = FormMetadata.get(number);
        return form != null ? form.getEntityType() : LENIENT.computeIfAbsent(number, n -> new MainEntityType(n, null, null));
    }
}
