// Stand-in of the platform (kd.bos): tracing; spans record nothing.
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String component, String operation) {
        return () -> { };
    }
}
