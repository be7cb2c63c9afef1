// Stand-in of the platform (kd.bos): the data model of an open page: values by key (entry fields at the focused row), events to the plug-ins.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

public class FormModel extends AbstractFormDataModel {
    private final MainEntityType type;
    private final List<? extends IDataModelListener> listeners;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;

    FormModel(MainEntityType type, List<? extends IDataModelListener> listeners) {
        this.type = type;
        this.listeners = listeners;
        this.data = new DynamicObject(type);
    }

    void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    /** The entry that declares the field, or null for a header field. */
    String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp e && e.getItemType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    DynamicProperty propertyOf(String key) {
        String entry = entryOf(key);
        DynamicProperty p = entry == null ? type.getProperty(key) : ((EntryProp) type.getProperty(entry)).getItemType().getProperty(key);
        return p != null ? p : new DynamicProperty(key, "");
    }

    int rowOf(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = rowOf(key, row);
        return r < rows.size() ? rows.get(r) : null;
    }

    @Override public Object getValue(String key) { return getValue(key, -1); }

    @Override public Object getValue(String key, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        return h == null ? null : h.get(key);
    }

    @Override public void setValue(String key, Object value) { setValue(key, value, -1); }

    @Override public void setValue(String key, Object value, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        if (h == null) {
            throw new IndexOutOfBoundsException("no row " + rowIndex + " for " + key);
        }
        Object old = h.get(key);
        h.set(key, value);
        Object now = h.get(key);
        dataChanged = true;
        if (initDepth == 0 && !same(old, now)) {
            PropertyChangedArgs e = new PropertyChangedArgs(propertyOf(key), new ChangeData[] { new ChangeData(rowOf(key, rowIndex), old, now) });
            new ArrayList<>(listeners).forEach(l -> l.propertyChanged(e));
        }
    }

    // A base-data value is the same when it is the same record (entity and pk).
    private static boolean same(Object a, Object b) {
        return a instanceof DynamicObject x && b instanceof DynamicObject y
                ? x.getDataEntityType().getName().equals(y.getDataEntityType().getName()) && Objects.equals(x.getPkValue(), y.getPkValue())
                : Objects.equals(a, b);
    }

    @Override public DynamicObject getDataEntity() { return data; }

    @Override public MainEntityType getDataEntityType() { return type; }

    @Override public void setDataChanged(boolean changed) { dataChanged = changed; }

    @Override public boolean isDataChanged() { return dataChanged; }

    @Override public DynamicObjectCollection getEntryEntity(String entryKey) { return data.getDynamicObjectCollection(entryKey); }

    @Override public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }

    @Override public int getEntryCurrentRowIndex(String entryKey) { return currentRows.getOrDefault(entryKey, 0); }

    @Override public void setEntryCurrentRowIndex(String entryKey, int rowIndex) { currentRows.put(entryKey, rowIndex); }

    @Override public int createNewEntryRow(String entryKey) { return batchCreateNewEntryRow(entryKey, 1)[0]; }

    @Override public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        return addRows(entryKey, rowCount, null);
    }

    @Override public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        return addRows(entryKey, values.getCount(), values);
    }

    /**
     * This stub sends only afterAddRow, once for the whole batch. The platform's model also sends
     * beforeAddRow to its listeners before rows are added.
     */
    private int[] addRows(String entryKey, int count, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            if (values != null) {
                for (String f : values.getFields()) {
                    row.set(f, values.getValue(f, i));
                }
            }
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
        }
        if (count > 0) {
            setEntryCurrentRowIndex(entryKey, indexes[count - 1]);
        }
        dataChanged = true;
        AfterAddRowEventArgs e = new AfterAddRowEventArgs(entryKey, added);
        new ArrayList<>(listeners).forEach(l -> l.afterAddRow(e));
        return indexes;
    }

    @Override public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    /**
     * No row-delete event reaches the listeners in this stub. The platform's model sends
     * beforeDeleteRow and afterDeleteRow to its listeners.
     */
    @Override public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override public void beginInit() { initDepth++; }

    @Override public void endInit() { initDepth--; }
}
