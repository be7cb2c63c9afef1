// Stand-in of the platform (kd.bos): what list (or picker) to open: the entity listed, filters, lookup, approved-only.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Keeps list-opening settings in plain fields with no checks; approved-only starts true, and the
 * multi-select flag has no getter.
 */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private boolean showApproved = true;
    private Object[] selectedRows;

    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }

    public String getBillFormId() { return billFormId; }

    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }

    public boolean isLookUp() { return lookUp; }

    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }

    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }

    public boolean isShowApproved() { return showApproved; }

    public void setShowApproved(boolean showApproved) { this.showApproved = showApproved; }

    public Object[] getSelectedRows() { return selectedRows; }

    public void setSelectedRows(Object[] pks) { selectedRows = pks; }
}
