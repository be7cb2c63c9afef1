// Stand-in of the platform (kd.bos): a cache region of string lists by key.
package kd.bos.cache;

public interface DistributeSessionlessCache {
    /** The list kept under the key, or null. */
    String[] getList(String key);

    /** Appends the values to the list kept under the key. */
    void addList(String key, String[] values);
}
