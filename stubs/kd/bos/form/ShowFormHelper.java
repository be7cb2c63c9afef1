// Stand-in of the platform (kd.bos): builds the show parameter of a picker list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(formId);
        p.setFormId("bos_listf7");
        p.setLookUp(true);
        p.setMultiSelect(isMultiSelect);
        return p;
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int x) {
        return createShowListForm(formId, isMultiSelect);
    }
}
