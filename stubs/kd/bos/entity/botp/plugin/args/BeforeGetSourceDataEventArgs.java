// Stand-in of the platform (kd.bos): a conversion is about to read its source records.
package kd.bos.entity.botp.plugin.args;

public class BeforeGetSourceDataEventArgs {
}
