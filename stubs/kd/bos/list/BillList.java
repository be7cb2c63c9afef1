// Stand-in of the platform (kd.bos): the list control of a list form: its selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(String key, IFormView view) { super(key, view); }

    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }

    public void setSelectedRows(ListSelectedRowCollection rows) { selectedRows = rows; }
}
