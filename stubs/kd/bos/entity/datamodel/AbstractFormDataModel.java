// Stand-in of the platform (kd.bos): base of the page data model; adds rows from a TableValueSetter.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values);
}
