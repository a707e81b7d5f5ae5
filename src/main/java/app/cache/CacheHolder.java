/*
 * A single shared instance holding a string-to-string map, reached through instance.
 */
package app.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of data loaded for the connected accessory (jacket images for chunk
 * requests). An entry's key is the content key, keySeparator and the kind, in that order. The map
 * is cleared when the accessory disconnects.
 */
public final class CacheHolder {
    public static final String keySeparator = "_";
    public static final CacheHolder instance = new CacheHolder();

    /**
     * A ConcurrentHashMap, so tasks on other threads can put while readers look up; it rejects
     * null keys and null values.
     */
    public final ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<String, String>();
}
