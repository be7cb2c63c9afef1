// Stand-in of the platform (kd.bos): the selected rows of an entry grid.
package kd.bos.form.control;

public class EntryState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() { return selectedRows; }

    public void setSelectedRows(int[] rows) { selectedRows = rows; }
}
