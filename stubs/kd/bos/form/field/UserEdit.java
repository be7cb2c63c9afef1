// Stand-in of the platform (kd.bos): a user field control (base data of a user entity).
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class UserEdit extends BasedataEdit {
    public UserEdit(String key, IFormView view, String refEntity) { super(key, view, refEntity); }
}
