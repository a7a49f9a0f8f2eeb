/*
 * Keeps a store's named maps and its info map in concurrent hash maps in memory, behind a volatile
 * open flag that each data method checks first through checkOpen. open fails if the store is
 * already open. close and shutdown only clear the flag, so the maps and the info map are still
 * there after reopening the same instance. persist does nothing beyond the open check, since
 * nothing is written out.
 */
package crawler.crawldb.impl;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.crawldb.Store;
import crawler.crawldb.StoreException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A store in memory: it lives as long as its crawler (crawl-DB type "in-memory").
 */
public class InMemoryStore implements Store {

  /**
   * Holds the very map instances that makeNewMap hands out, so getMap returns the same live map
   * that callers fill.
   */
  private final ConcurrentMap<String, ConcurrentMap<?, ?>> maps = new ConcurrentHashMap<String, ConcurrentMap<?, ?>>();
  /**
   * Null until putInfoMap is first called, which is how getInfoMap reports a new store.
   */
  private volatile ConcurrentMap<String, Object> infoMap;
  private volatile boolean open;

  @Override
  public void init(final CrawlConfig.View config) {}

  @Override
  public void validateConfig(final CrawlConfig.View testConfig) throws CrawlConfigException {}

  @Override
  public void open() throws StoreException {
    // Opening an already open store fails rather than being ignored.
    if (this.open)
      throw new StoreException("Store is open already");
    this.open = true;
  }

  @Override
  public boolean isOpen() {
    return this.open;
  }

  @Override
  public void persist() throws StoreException {
    checkOpen();
  }

  @Override
  public void close() {
    this.open = false;
  }

  @Override
  public void shutdown() {
    this.open = false;
  }

  private void checkOpen() throws StoreException {
    if (!this.open)
      throw new StoreException("Store is not open");
  }

  @Override
  public ConcurrentMap<String, Object> getInfoMap() throws StoreException {
    checkOpen();
    return this.infoMap;
  }

  @Override
  public ConcurrentMap<String, Object> putInfoMap(final Map<String, Object> info) throws StoreException {
    checkOpen();
    // Copies the caller's map, so its later changes are not seen; a null key or value in it makes
    // the ConcurrentHashMap constructor throw.
    final ConcurrentMap<String, Object> m = new ConcurrentHashMap<String, Object>(info);
    this.infoMap = m;
    return m;
  }

  @Override
  public boolean hasMap(final String name) throws StoreException {
    checkOpen();
    return this.maps.containsKey(name);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K, V> ConcurrentMap<K, V> getMap(final String name) throws StoreException {
    checkOpen();
    // Unchecked cast; gives null for a name that has no map.
    return (ConcurrentMap<K, V>) this.maps.get(name);
  }

  @Override
  public <K, V> ConcurrentMap<K, V> makeNewMap(final String name) throws StoreException {
    checkOpen();
    final ConcurrentMap<K, V> m = new ConcurrentHashMap<K, V>();
    // Replaces any map already under the name, dropping its entries.
    this.maps.put(name, m);
    return m;
  }

  @Override
  public Collection<String> getMapNames() throws StoreException {
    checkOpen();
    // Returns a copy, so callers can iterate while maps are added or removed; the info map lives
    // in its own field and is never among the names.
    return new ArrayList<String>(this.maps.keySet());
  }

  @Override
  public void removeMap(final String name) throws StoreException {
    checkOpen();
    this.maps.remove(name);
  }

  @Override
  public String toString() {
    return "InMemoryStore[open=" + this.open + ", maps=" + this.maps.keySet() + "]";
  }
}
