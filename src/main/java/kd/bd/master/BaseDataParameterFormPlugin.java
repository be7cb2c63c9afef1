/*
 * Form plugin whose only override passes afterBindData straight to the base class.
 */
package kd.bd.master;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class BaseDataParameterFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
}
