// Stand-in of the platform (kd.bos): the distributed cache as maps in memory, one per region.
package kd.bos.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, MapCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /**
     * Ignores the policy; each region is an in-process map rather than the platform's shared
     * distributed cache.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region, r -> new MapCache());
    }

    public static void reset() {
        COMMON.regions.clear();
    }

    private static class MapCache implements DistributeSessionlessCache {
        private final Map<String, List<String>> lists = new ConcurrentHashMap<>();

        public synchronized String[] getList(String key) {
            List<String> l = lists.get(key);
            return l == null ? null : l.toArray(new String[0]);
        }

        public synchronized void addList(String key, String[] values) {
            lists.computeIfAbsent(key, k -> new ArrayList<>()).addAll(Arrays.asList(values));
        }
    }
}
