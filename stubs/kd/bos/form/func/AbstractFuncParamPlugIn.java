// Stand-in of the platform (kd.bos): base of a function-parameter editor: its function id, checkSetting and getSetting.
package kd.bos.form.func;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractFuncParamPlugIn extends AbstractFormPlugin {
    private String funcId;

    /** Host side: the function whose parameter is edited. */
    public void setFuncId(String funcId) { this.funcId = funcId; }

    public String getFuncId() { return funcId; }

    public abstract Boolean checkSetting(StringBuilder msgBuilder);

    public abstract String getSetting();
}
