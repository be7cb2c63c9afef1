// Stand-in of the platform (kd.bos): a form read from forms/<formId>.json on the classpath (entity, plug-ins, controls).
package kd.bos.metadata;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;

public class FormMetadata {
    private static final Map<String, Optional<FormMetadata>> CACHE = new ConcurrentHashMap<>();

    private final String formId;
    private final MainEntityType entityType;
    private final List<String> plugins;
    private final String controller;
    private final String listEntity;
    private final List<String> operations;
    private final List<String> required;
    private final Map<String, Integer> newRows = new LinkedHashMap<>();
    private final Map<String, StoredEntry> storedEntries = new LinkedHashMap<>();
    private final Map<String, ControlMeta> controls = new LinkedHashMap<>();

    public static FormMetadata get(String formId) {
        return CACHE.computeIfAbsent(formId, id -> Optional.ofNullable(read(id))).orElse(null);
    }

    private static FormMetadata read(String formId) {
        InputStream in = FormMetadata.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json");
        if (in == null) {
            return null;
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new FormMetadata(formId, JsonParser.parseReader(r).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private FormMetadata(String formId, JsonObject json) {
        this.formId = formId;
        this.entityType = new MainEntityType(str(json, "entity", formId), str(json, "alias", null), str(json, "name", null));
        this.plugins = strings(json.get("plugins"));
        this.controller = str(json, "controller", null);
        this.listEntity = str(json, "list", null);
        this.operations = strings(json.get("operations"));
        this.required = strings(json.get("required"));
        if (json.has("newRows")) {
            json.getAsJsonObject("newRows").entrySet().forEach(e -> newRows.put(e.getKey(), e.getValue().getAsInt()));
        }
        if (json.has("storedEntries")) {
            json.getAsJsonObject("storedEntries").entrySet().forEach(e -> {
                JsonObject o = e.getValue().getAsJsonObject();
                storedEntries.put(e.getKey(), new StoredEntry(str(o, "entity", null), str(o, "parent", null), str(o, "id", null), str(o, "required", null)));
            });
        }
        addFields(entityType, json.getAsJsonObject("fields"));
        JsonObject entries = json.getAsJsonObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                addFields(rowType, entries.getAsJsonObject(key));
                entityType.addProperty(new EntryProp(key, rowType));
                controls.put(key, new ControlMeta(key, "EntryGrid", null, null, null, null));
            }
        }
        JsonObject declared = json.getAsJsonObject("controls");
        if (declared != null) {
            for (String key : declared.keySet()) {
                JsonObject c = declared.getAsJsonObject(key);
                List<String> items = new ArrayList<>();
                List<ItemMeta> toolbarItems = new ArrayList<>();
                if (c.has("items")) {
                    for (JsonElement e : c.getAsJsonArray("items")) {
                        if (e.isJsonObject()) {
                            toolbarItems.add(new ItemMeta(str(e.getAsJsonObject(), "key", null), str(e.getAsJsonObject(), "operation", null)));
                        } else {
                            items.add(e.getAsString());
                        }
                    }
                }
                controls.put(key, new ControlMeta(key, str(c, "type", null), items, toolbarItems, str(c, "operation", null), null));
            }
        }
    }

    // Fields: "key": "type" or "type:entity[:delimiter]"; each one is also a control of the same key.
    private void addFields(DynamicObjectType type, JsonObject fields) {
        type.addProperty(new DynamicProperty("id", "long"));
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            String[] t = fields.get(key).getAsString().split(":", 3);
            DynamicProperty p = switch (t[0]) {
                case "basedata", "user" -> new BasedataProp(key, t[0], t[1]);
                case "group" -> new GroupProp(key, t[0], t[1]);
                case "parent" -> new ParentBasedataProp(key, t[1], t.length > 2 ? t[2] : ".");
                default -> new DynamicProperty(key, t[0]);
            };
            type.addProperty(p);
            String control = "user".equals(t[0]) ? "UserEdit" : p instanceof BasedataProp ? "BasedataEdit" : "combo".equals(t[0]) ? "ComboEdit" : "Field";
            controls.put(key, new ControlMeta(key, control, null, null, null, t.length > 1 ? t[1] : null));
        }
    }

    private static String str(JsonObject o, String key, String dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : dflt;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            array.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    public String getFormId() { return formId; }

    public MainEntityType getEntityType() { return entityType; }

    public List<String> getPlugins() { return plugins; }

    public String getController() { return controller; }

    public String getListEntity() { return listEntity; }

    public List<String> getOperations() { return operations; }

    /** Header fields a save or submit needs filled ("required"). */
    public List<String> getRequired() { return required; }

    public Map<String, ControlMeta> getControls() { return controls; }

    /** "newRows": {entry: count}: the rows a new record's entry starts with. */
    public Map<String, Integer> getNewRows() { return newRows; }

    public ControlMeta getControl(String key) { return controls.get(key); }

    /**
     * "storedEntries": {entry: {entity, parent, id, required}}: an entry whose rows are stored as records of another
     * entity, each pointing back at the saved record in its field "parent", its record id kept in the row's field "id";
     * a row whose field "required" is empty stores nothing.
     */
    public Map<String, StoredEntry> getStoredEntries() { return storedEntries; }

    public record StoredEntry(String entity, String parent, String id, String required) { }

    public static class ControlMeta {
        private final String key;
        private final String type;
        private final List<String> items;
        private final List<ItemMeta> toolbarItems;
        private final String operation;
        private final String refEntity;

        ControlMeta(String key, String type, List<String> items, List<ItemMeta> toolbarItems, String operation, String refEntity) {
            this.key = key;
            this.type = type;
            this.items = items == null ? List.of() : items;
            this.toolbarItems = toolbarItems == null ? List.of() : toolbarItems;
            this.operation = operation;
            this.refEntity = refEntity;
        }

        public String getKey() { return key; }

        public String getType() { return type; }

        public List<String> getItems() { return items; }

        public List<ItemMeta> getToolbarItems() { return toolbarItems; }

        public String getOperation() { return operation; }

        public String getRefEntity() { return refEntity; }
    }

    public static class ItemMeta {
        private final String key;
        private final String operation;

        ItemMeta(String key, String operation) {
            this.key = key;
            this.operation = operation;
        }

        public String getKey() { return key; }

        public String getOperation() { return operation; }
    }
}
