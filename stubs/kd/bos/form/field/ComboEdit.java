// Stand-in of the platform (kd.bos): a combo field control and its choices.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private List<ComboItem> items = new ArrayList<>();

    public ComboEdit(String key, IFormView view) { super(key, view); }

    public void setComboItems(List<ComboItem> items) { this.items = items; }

    public List<ComboItem> getComboItems() { return items; }
}
