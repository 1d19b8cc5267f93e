package com.seldevia.cis.shared.util;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * An in-memory cache which tries to retain the most-recently-inserted entries. In-memory is not a guarantee as the
 * entries are held through weak keys and are removed by the jvm garbage collector as soon as their keys are no longer
 * reachable from elsewhere.
 * <p>
 * A maximum capacity for the cache is set at construction time and can't change afterwards. Eviction occurs when the
 * cache is full and a new entry is added. One element is removed from the cache, while the new entry is put in said
 * cache. During the eviction process, the least-recently-inserted element still present in the cache is selected for
 * removal.
 * </p>
 * 
 */
public class LruCache<K, V>
{

    /* A map with weak keys: entries whose keys are not referenced elsewhere can be collected by the GC at any time. */
    private final WeakHashMap<K, V> m_weakMap;
    private final int m_maxCapacity;

    /** Contains _weak_ references pointing to inserted keys in the cache */
    private final Queue<WeakReference<K>> m_lruKeys;

    /**
     * Constructor
     * 
     * @param initialCapacity the initial capacity of the cache
     * @param maxCapacity the maximum capacity of the cache
     * @throws IllegalArgumentException if the maximum capacity is incorrect
     */
    public LruCache(int initialCapacity, int maxCapacity)
    {
        // A non-positive maximum, or a maximum below the initial capacity, is rejected.
        if ((maxCapacity <= 0) || (maxCapacity < initialCapacity))
        {
            throw new IllegalArgumentException("Illegal maximum capacity: " + maxCapacity + " (initial capacity="
                    + initialCapacity + ")");
        }
        m_weakMap = new WeakHashMap<K, V>(initialCapacity);
        m_maxCapacity = maxCapacity;
        m_lruKeys = new LinkedList<WeakReference<K>>();
    }

    /**
     * Puts the new entry in the cache.
     * <p>
     * If necessary, eviction is performed with one entry being selected and removed, before adding the new one in the
     * cache.
     * </p>
     * 
     * @param key the cache key of the new entry
     * @param value the item to cache at the specified key
     */
    public void put(K key, V value)
    {
        // An existing key only gets its value replaced
        if (m_weakMap.containsKey(key))
        {
            // Replacing a value neither re-queues the key nor changes its eviction rank. Order
            // stays by first insertion, and the queue never holds two references to one live key.
            m_weakMap.put(key, value);
            return;
        }
        // Eviction is needed
        if (m_weakMap.size() >= m_maxCapacity)
        {
            // References to collected keys stay queued until an eviction walks past them.
            removeLruEntry();
        }
        // Add the new entry
        m_weakMap.put(key, value);
        // Add the key to the list of keys to be evicted in insertion order
        m_lruKeys.add(new WeakReference<K>(key));
    }

    /**
     * Retrieves the item mapped to the specified key.
     * 
     * @param key the key whose value is to be returned
     * @return the value to which the specified key is mapped, or null if there is no mapping for this key in this
     *         cache.
     */
    public V get(K key)
    {
        // Reads do not touch the queue, so an entry that is read often is still evicted once it is
        // the oldest inserted.
        return m_weakMap.get(key);
    }

    /**
     * Removes the oldest cache entry whose key is still alive.
     */
    private void removeLruEntry()
    {
        // Retrieve the key to be removed
        K key = pollLruKey();
        // Remove the entry from the underlying WeakHashMap
        if (key != null)
        {
            m_weakMap.remove(key);
        }
        // The eviction process should accomplish its task
        assert m_weakMap.size() < m_maxCapacity;
    }

    /**
     * Removes the next key that has not been collected yet from the queue of keys in insertion order. References to
     * collected keys found on the way are discarded.
     * 
     * @return the next key to be removed, or <code>null</code> if there is none.
     */
    private K pollLruKey()
    {
        K key = null;
        WeakReference<K> ref;
        // While there is a next candidate key to be evicted
        while ((ref = m_lruKeys.poll()) != null)
        {
            // The key is held in a strong local here, so the collector cannot clear it between
            // this check and its removal from the map.
            key = ref.get();
            // A non-null key has not been collected yet
            if (key != null)
            {
                break;
            }
        }
        // If the queue is empty or every queued reference has been cleared, null is returned and
        // the caller removes nothing.
        return key;
    }
}
