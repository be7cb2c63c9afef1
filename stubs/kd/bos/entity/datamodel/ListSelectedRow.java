// Stand-in of the platform (kd.bos): a selected list row; toString() is its pk text.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object pk;

    public ListSelectedRow(Object pk) { this.pk = pk; }

    public Object getPrimaryKeyValue() { return pk; }

    @Override public String toString() { return String.valueOf(pk); }
}
