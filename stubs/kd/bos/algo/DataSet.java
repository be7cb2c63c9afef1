// Stand-in of the platform (kd.bos): rows of a query, read in full.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {
    /** The rows are read in full when the query runs, so closing has nothing left to release. */
    default void close() {
    }
}
