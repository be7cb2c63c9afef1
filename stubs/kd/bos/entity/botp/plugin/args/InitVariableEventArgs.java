// Stand-in of the platform (kd.bos): a conversion starts: its arguments.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.botp.runtime.ConvertArgs;

public class InitVariableEventArgs {
    private final ConvertArgs convertArgs;

    public InitVariableEventArgs(ConvertArgs convertArgs) { this.convertArgs = convertArgs; }

    public ConvertArgs getConvertArgs() { return convertArgs; }
}
