// Stand-in of the platform (kd.bos): availability options of a distributed cache (no effect on the in-memory map).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean failover, boolean autoReload) {
    }
}
