// Stand-in of the platform (kd.bos): base of conversion plug-ins: target type, option variables, hooks as no-ops.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

public abstract class AbstractConvertPlugIn {
    private MainEntityType tgtMainType;
    private OperateOption option;

    /** Host side: the conversion this plug-in runs in. */
    public void setContext(MainEntityType tgtMainType, OperateOption option) {
        this.tgtMainType = tgtMainType;
        this.option = option;
    }

    public MainEntityType getTgtMainType() { return tgtMainType; }

    public OperateOption getOption() { return option; }

    public void initVariable(InitVariableEventArgs e) { }

    public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) { }

    public void afterConvert(AfterConvertEventArgs e) { }
}
