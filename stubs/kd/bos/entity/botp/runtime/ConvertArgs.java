// Stand-in of the platform (kd.bos): the arguments of a bill conversion.
package kd.bos.entity.botp.runtime;

public abstract class ConvertArgs {
}
