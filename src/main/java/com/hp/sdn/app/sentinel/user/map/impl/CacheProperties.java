/*
 * Property keys and defaults for the IMC user cache's thread pool, task queue, entry count and
 * entry lifetime.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

public interface CacheProperties {
    public static final String POOL_SIZE_PROP = "imccache.pool.size";
    public static final int DEFAULT_POOL_SIZE = 10;
    public static final String QUEUE_SIZE_PROP = "imccache.queue.size";
    public static final int DEFAULT_MAX_QUEUE_SIZE = 5000;
    public static final String CACHE_SIZE_PROP = "imccache.cache.size";
    public static final int DEFAULT_MAX_CACHE_SIZE = 50000;
    public static final String ENTRY_TTL_PROP = "imccache.ttl";
    /**
     * Read as seconds, so the default lifetime is one day.
     */
    public static final long DEFAULT_ENTRY_TTL = 86400;
}
