// Stand-in of the platform (kd.bos): a conversion made its target entities.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterConvertEventArgs {
    private final ExtendedDataEntitySet targets;

    public AfterConvertEventArgs(ExtendedDataEntitySet targets) { this.targets = targets; }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() { return targets; }
}
