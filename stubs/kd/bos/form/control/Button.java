// Stand-in of the platform (kd.bos): a button; its operation (from the form file) runs before its click listeners.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Button extends Control {
    public Button(String key, IFormView view) { super(key, view); }
}
