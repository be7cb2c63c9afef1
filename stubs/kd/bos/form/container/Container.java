// Stand-in of the platform (kd.bos): a panel holding other controls (keys from the form file).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<String> itemKeys;

    public Container(String key, IFormView view, List<String> itemKeys) {
        super(key, view);
        this.itemKeys = itemKeys;
    }

    public List<String> getItemKeys() { return itemKeys; }

    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        for (String k : itemKeys) {
            Control c = getView().getControl(k);
            items.add(c != null ? c : new Control(k, getView()));
        }
        return items;
    }
}
