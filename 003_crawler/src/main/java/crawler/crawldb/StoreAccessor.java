/*
 * Gives paged, cached read access to a Store's maps. getMapKey checks that a map exists and wraps
 * its name and types in a MapKey, which the other calls then take. load copies a map's entries,
 * sorts them by key, cuts them to maxEntries and caches the list per MapKey until
 * clearAllLoadedLists or close. getIterableMapSize and getMapEntries read that cached list, while
 * getMapEntry reads the live map. The public methods that use the cache are synchronized on the
 * accessor.
 */
package crawler.crawldb;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read access to a store's maps after a crawl: at most maxEntries entries of each map (-1: all), in key order.
 */
public class StoreAccessor {

  private final Store store;
  private final int maxEntries;
  /**
   * Holds the sorted, cut lists. MapKey compares by name only, so two keys with the same name but
   * different types share one cached list.
   */
  private final Map<MapKey, List<Map.Entry<Object, Object>>> loadedLists = new HashMap<MapKey, List<Map.Entry<Object, Object>>>();

  public StoreAccessor(final Store store, final int maxEntries) {
    this.store = store;
    this.maxEntries = maxEntries;
  }

  /** @return a key for the named map, or null if the store has no such map */
  public MapKey getMapKey(final String name, final Class<?> keyType, final Class<?> valueType) throws StoreException {
    return this.store.hasMap(name) ? new MapKey(name, new MapType(keyType, valueType)) : null;
  }

  public synchronized int getIterableMapSize(final MapKey mapKey) throws StoreException {
    return load(mapKey).size();
  }

  @SuppressWarnings("unchecked")
  public synchronized <K, V> Map.Entry<K, V> getMapEntry(final MapKey mapKey, final K key) throws StoreException {
    // Reads the live store map rather than the cached list, so it also finds entries added after
    // load and entries beyond maxEntries.
    final V v = (V) this.store.getMap(mapKey.getName()).get(key);
    return null == v ? null : new AbstractMap.SimpleImmutableEntry<K, V>(key, v);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public synchronized <K, V> List<Map.Entry<K, V>> getMapEntries(final MapKey mapKey, final int start, final int rows) 
      throws StoreException {
    final List l = load(mapKey);
    // Clamps start into [0, size]. For example, with size 10, start 12 and rows 5, from is 10 and
    // the result is empty; a negative start becomes 0.
    final int from = Math.max(0, Math.min(start, l.size()));
    // A negative rows makes the end equal to from, giving an empty list; the copy keeps callers
    // from holding a view into the cached list.
    return new ArrayList<Map.Entry<K, V>>(l.subList(from, Math.max(from, Math.min(l.size(), from + rows))));
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private List<Map.Entry<Object, Object>> load(final MapKey mapKey) throws StoreException {
    List<Map.Entry<Object, Object>> l = this.loadedLists.get(mapKey);
    if (null == l) {
      final List<Map.Entry<Object, Object>> all = new ArrayList<Map.Entry<Object, Object>>();
      // Each entry is copied into an immutable pair, so the cached list is a snapshot of the map
      // taken at its first load.
      for (final Map.Entry<Object, Object> e : this.store.<Object, Object>getMap(mapKey.getName()).entrySet())
        all.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(e.getKey(), e.getValue()));
      // Natural key order; the keys must be mutually Comparable, or the sort fails with a
      // ClassCastException.
      Collections.sort(all, (a, b) -> ((Comparable) a.getKey()).compareTo(b.getKey()));
      // A negative maxEntries means no limit; with maxEntries 3 and 5 entries, the first three
      // keys in order are kept, and 0 keeps none.
      l = 0 <= this.maxEntries && all.size() > this.maxEntries ? new ArrayList<Map.Entry<Object, Object>>(
          all.subList(0, this.maxEntries)) : all;
      this.loadedLists.put(mapKey, l);
    }
    return l;
  }

  public synchronized void clearAllLoadedLists() {
    this.loadedLists.clear();
  }

  public synchronized void close() throws StoreException {
    clearAllLoadedLists();
  }


  /**
   * Names one map of the store and its key and value types.
   */
  public static final class MapKey {
    private final String name;
    private final MapType mapType;

    MapKey(final String name, final MapType mapType) {
      this.name = name;
      this.mapType = mapType;
    }

    public String getName() {
      return this.name;
    }

    public MapType getMapType() {
      return this.mapType;
    }

    @Override
    public boolean equals(final Object o) {
      // Equality and hashCode ignore mapType, so a map's cache entry is found whatever types the
      // key carries.
      return o instanceof MapKey && this.name.equals(((MapKey) o).name);
    }

    @Override
    public int hashCode() {
      return this.name.hashCode();
    }
  }


  /**
   * The key and value types of a map.
   */
  public static final class MapType {
    private final Class<?> keyType;
    private final Class<?> valueType;

    MapType(final Class<?> keyType, final Class<?> valueType) {
      this.keyType = keyType;
      this.valueType = valueType;
    }

    public Class<?> getKeyType() {
      return this.keyType;
    }

    public Class<?> getValueType() {
      return this.valueType;
    }
  }
}
