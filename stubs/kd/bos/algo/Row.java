// Stand-in of the platform (kd.bos): one row of a DataSet, columns by name (any case).
package kd.bos.algo;

public interface Row {
    Long getLong(String field);

    String getString(String field);
}
