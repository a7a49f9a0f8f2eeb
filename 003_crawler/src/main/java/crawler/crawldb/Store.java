package crawler.crawldb;

import crawler.common.Component;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Named maps that hold a crawl DB, plus an info map describing it. Values must be serializable.
 */
public interface Store extends Component<Store> {

  void open() throws StoreException;

  boolean isOpen() throws StoreException;

  /** Makes the changes so far durable. */
  void persist() throws StoreException;

  /** Persists and closes the store. */
  void close() throws StoreException;

  /** @return the info map, or null for a new store */
  ConcurrentMap<String, Object> getInfoMap() throws StoreException;

  /** Replaces the info map's contents. */
  ConcurrentMap<String, Object> putInfoMap(Map<String, Object> info) throws StoreException;

  boolean hasMap(String name) throws StoreException;

  <K, V> ConcurrentMap<K, V> getMap(String name) throws StoreException;

  /** @return a new, empty map under the name, replacing any existing one */
  <K, V> ConcurrentMap<K, V> makeNewMap(String name) throws StoreException;

  /** @return a copy of the names of the maps (not the info map) */
  Collection<String> getMapNames() throws StoreException;

  void removeMap(String name) throws StoreException;
}
