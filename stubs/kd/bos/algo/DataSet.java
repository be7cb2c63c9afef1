// Stand-in of the platform (kd.bos): rows of a query, read in full.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {
}
