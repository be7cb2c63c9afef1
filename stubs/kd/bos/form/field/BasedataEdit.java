// Stand-in of the platform (kd.bos): a base-data field control: referenced entity, F7 listeners, must-input flag.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * The flag is only stored in this stub, and the required-field check in FormView's invokeOperation
 * reads the form file's list, never this flag; the platform marks the field as must-input on the
 * page.
 */
public class BasedataEdit extends Control {
    private final String refEntity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private boolean mustInput;

    public BasedataEdit(String key, IFormView view, String refEntity) {
        super(key, view);
        this.refEntity = refEntity;
    }

    public String getRefEntity() { return refEntity; }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { listeners.add(listener); }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() { return listeners; }

    public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }

    public boolean isMustInput() { return mustInput; }
}
