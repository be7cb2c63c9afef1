// Stand-in of the platform (kd.bos): what record form to open; a pk opens that stored record.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() { return pkId; }

    public void setPkId(Object pk) { pkId = pk; }
}
