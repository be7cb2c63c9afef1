// Stand-in of the platform (kd.bos): entry rows were added.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {
    private final String entryKey;
    private final RowDataEntity[] rows;

    public AfterAddRowEventArgs(String entryKey, RowDataEntity[] rows) {
        this.entryKey = entryKey;
        this.rows = rows;
    }

    public RowDataEntity[] getRowDataEntities() { return rows; }
}
