// Stand-in of the platform (kd.bos): a plain logger.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void error(Throwable t);
}
