// Stand-in of the platform (kd.bos): a tracing span; closing it ends the span.
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {
    @Override
    void close();
}
