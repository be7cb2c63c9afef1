// Stand-in of the platform (kd.bos): the filter panel of a list, with its filter-F7 listeners.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterContainer extends Control {
    private final List<BeforeFilterF7SelectListener> listeners = new ArrayList<>();

    public FilterContainer(String key, IFormView view) { super(key, view); }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) { listeners.add(listener); }

    public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() { return listeners; }
}
