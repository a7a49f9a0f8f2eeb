/*
 * Keeps an in-memory, read-only view of the ZooKeeper children under one store path and serves
 * item lookups from it. A Curator PathChildrenCache mirrors the child nodes and their data, and a
 * listener turns each added, updated or removed child into an entry of the items map, holding the
 * converted item and its raw bytes. Nothing works until curatorAvailable has run, because every
 * lookup reads pathCache or items, which that method fills. Single-item and list reads come from
 * items, while existence checks, raw bytes and path listings go straight to the path cache.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.component.ItemStoreException.ItemStorageException;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Subclasses supply the item type; conversion and path building come from AbstractItemReadStore
 * through the ItemReader passed to the constructor.
 */
public abstract class ItemCache<T> extends AbstractItemReadStore<T> implements ItemReadStore<T> {

  private final Logger log = LoggerFactory.getLogger(getClass());

  private PathChildrenCache pathCache;
  /**
   * Keyed by full ZooKeeper node path, not by id; a ConcurrentHashMap because the Curator listener
   * thread writes while request threads read.
   */
  final Map<String, CachedEntity<T>> items =  new ConcurrentHashMap<>();
  private final String storePath;
  protected final Meter cacheHit;
  protected final Meter cacheMiss;
  protected final Meter cachePut;
  protected final Meter notFound;
  protected final Timer getItemTimer;
  protected final Timer listItemsTimer;

  public ItemCache(
    CuratorComponent curator,
    MetricRegistry metricRegistry,
    String storePath,
    ItemReader<T> itemReader)
  {
    super(metricRegistry, storePath, itemReader);

    this.storePath = storePath;

    this.cacheHit = metricRegistry.meter(MetricRegistry.name(getClass(), "cacheHit"));
    this.cacheMiss = metricRegistry.meter(MetricRegistry.name(getClass(), "cacheMiss"));
    this.cachePut = metricRegistry.meter(MetricRegistry.name(getClass(), "cachePut"));
    this.getItemTimer = metricRegistry.timer(MetricRegistry.name(getClass(), "getItem"));
    this.notFound = metricRegistry.meter(MetricRegistry.name(getClass(), "notFound"));
    this.listItemsTimer = metricRegistry.timer(MetricRegistry.name(getClass(), "listItems"));
  }

  /**
   * Called once ZooKeeper is available; passing true asks Curator to cache node data as well as
   * stat, which the listener and buildItemCache need for convert.
   */
  @WhenReady
  public void curatorAvailable(CuratorComponent curator) throws Exception {
    pathCache = new PathChildrenCache(curator.get(), storePath, true);
    pathCache.getListenable().addListener(new PathChildrenCacheListener() {
      @Override
      public void childEvent(
        CuratorFramework client, PathChildrenCacheEvent event)
        throws Exception
      {
        // Events for other types, such as connection changes, fall through both branches and leave
        // items unchanged.
        if (event.getType().equals(PathChildrenCacheEvent.Type.CHILD_REMOVED)) {
          items.remove(event.getData().getPath());
        } else if (event.getType().equals(PathChildrenCacheEvent.Type.CHILD_ADDED) || event.getType().equals(PathChildrenCacheEvent.Type.CHILD_UPDATED)) {
          byte[] byteVersion = event.getData().getData();
          // An update replaces the whole entry, so the stored version always matches the bytes it
          // was converted from.
          items.put(event.getData().getPath(), new CachedEntity<>(ItemAndVersion.of(convert(byteVersion),
                  event.getData().getStat().getNumChildren() > 0,
                  event.getData().getStat().getVersion()), byteVersion));
        }
      }
    });

    // BUILD_INITIAL_CACHE makes start block until the children are loaded, so getCurrentData below
    // already holds the full snapshot.
    pathCache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
    // Copies that snapshot into items so reads succeed without waiting for listener events on the
    // initial children.
    buildItemCache();
  }

  @Override
  protected T convert(byte[] jsonBytes) {
    return super.convert(jsonBytes);
  }

  @Override
  protected String getPath(String id, Map<String, Object> uriParams) {
    return super.getPath(id, uriParams);
  }

  @Override
  protected String getPath(String id) {
    return super.getPath(id);
  }

  /**
   * Overwrites entries that have the same path and never removes any, so callers that need stale
   * paths gone must clear items first, as refresh does.
   */
  private void buildItemCache() {

    // build the cache from the path cache's current data
    for (ChildData childData : pathCache.getCurrentData()) {
      byte[] byteVersion = childData.getData();
      items.put(childData.getPath(),
              new CachedEntity<>(ItemAndVersion.of(convert(byteVersion),
                      childData.getStat().getNumChildren() > 0,
                      childData.getStat().getVersion()), byteVersion));        }
  }

  /**
   * The null check covers a shutdown before curatorAvailable ever ran.
   */
  @PreDestroy
  public void shutdown() throws IOException {
    if (pathCache != null)
      pathCache.close();
    items.clear();
  }

  /**
   * Between the clear and the rebuild, getItem reports every id as absent; rebuild reloads the
   * path cache synchronously from ZooKeeper before items is refilled.
   */
  public void refresh() throws Exception {
    items.clear();
    if (pathCache != null)
      pathCache.rebuild();
    buildItemCache();
  }

  @Override
  public boolean hasItem(String id) {
    // Answers from the path cache, not from items, so it can be true for a node the listener has
    // not converted yet.
    String path = getPath(id);
    ChildData child = pathCache.getCurrentData(path);
    return (child != null);
  }

  @Override
  public boolean hasItem(String id, Map<String, Object> uriParams) throws ItemStoreException {
    String path = getPath(id, uriParams);
    try {
      ChildData child = pathCache.getCurrentData(path);
      return (child != null);
    } catch (Exception e) {
      throw new ItemStorageException("Could not check path '" + path + "' in ZooKeeper", e);
    }
  }

  @Override
  public ItemAndVersion<T> getItem(String id) throws ItemStoreException {
    return getItem(id, emptyParams());
  }

  @Override
  public ItemAndVersion<T> getItem(String id, Map<String, Object> uriParams) throws ItemStoreException {
    // Reads only items and never falls back to the path cache, so a node not yet converted counts
    // as not found.
    CachedEntity<T>  item = items.get(getPath(id, uriParams));
    if (item != null && item.item != null) {
      cacheHit.mark();
      return item.item;
    }
    notFound.mark();
    return ItemAndVersion.absent();
  }

  @Override
  public ItemAndVersion<byte[]> getItemBytes(String id, Map<String, Object> uriParams) throws ItemStorageException {
    final Timer.Context timerContext = getItemTimer.time();
    try {
      // The path is resolved twice, once inside hasItem and once below, so both lookups must use
      // the same uriParams.
      if (!hasItem(id, uriParams)) {
        notFound.mark();
        return ItemAndVersion.absent();
      }

      String path = getPath(id, uriParams);
      ChildData child;
      try {
        child = pathCache.getCurrentData(path);
      } catch (Exception e) {
        throw new ItemStorageException("Could not read bytes from ZooKeeper for path '" + path + "'", e);
      }

      // The child can disappear between the hasItem check and this read, when the listener removes
      // it in between.
      if (child == null)  {
        notFound.mark();
        return ItemAndVersion.absent();
      }
      cacheHit.mark();
      // The bytes come unconverted from the path cache, with a flag for whether the node has
      // children and its ZooKeeper data version.
      return ItemAndVersion.of(child.getData(), (child.getStat().getNumChildren() > 0), child.getStat().getVersion());
    } finally {
      timerContext.stop();
    }
  }

  @Override
  public List<T> getItems() throws ItemStoreException {
    return getItems(emptyParams());
  }

  /**
   * Builds a fresh entry from the path cache's current node, or returns null when the path cache
   * no longer has the path.
   */
  private CachedEntity<T> getItemFromPathCache(String path) {
    ChildData child = pathCache.getCurrentData(path);
    if (child != null)  {
      return   new CachedEntity<>(ItemAndVersion.of(convert(child.getData()), (child.getStat().getNumChildren() > 0), child.getStat().getVersion()), child.getData());
    }
    return null;
  }

  private Set<String> listPathsFromPathCache() {
    Set<String> found = new HashSet<>();
    for (ChildData child : pathCache.getCurrentData()) {
      found.add(child.getPath());
    }
    return found;
  }

  @Override
  public List<T> getItems(Map<String, Object> uriParams) throws ItemStoreException {

    // The path cache decides which items exist; items only supplies the converted values, and any
    // path it lacks is converted and stored on the way.
    Set<String> paths = listPathsFromPathCache();

    List<T> list = new ArrayList<>(paths.size());
    for (String path : paths) {
      CachedEntity<T> entity = items.get(path);
      if (entity != null) {
        cacheHit.mark();
        list.add((T)entity.item.get());
      } else {
          CachedEntity<T> t = getItemFromPathCache(path);
          if (t != null) {
            cacheMiss.mark();
            items.put(path, t);
            list.add(t.item.get());
        }
      }
    }
    return list;
  }

  @Override
  public List<String> listItems() throws ItemStoreException {
    return listItems(emptyParams());
  }

  @Override
  public List<String> listItems(Map<String, Object> uriParams) throws ItemStoreException {

    final Timer.Context timerContext = listItemsTimer.time();
    try {

      List<String> ids;

      Set<String> paths = listPathsFromPathCache();

      ids = new ArrayList<>();
      // Strips the store path and the slash after it; with storePath "/items", the path
      // "/items/abc" skips 7 characters and yields the id "abc".
      int pathLength = getStorePath().length() + 1;
      for (String path : paths)
        ids.add(path.substring(pathLength));

      return ids;
    } catch (Exception e) {
      log.debug("Could not list items in ZooKeeper path " + getStorePath(), e);
      throw new ItemStorageException("Could not list items at ZooKeeper path " + getStorePath(), e);
    } finally {
      timerContext.close();
    }
  }

  private String getStorePath() {
    return storePath;
  }

  /**
   * Pairs the converted item and version with the exact bytes they came from.
   */
  private class CachedEntity<T> {
    final ItemAndVersion<T> item;
    final byte[] asBytes;

    private CachedEntity(ItemAndVersion<T> item, byte[] asBytes) {
      this.item = item;
      this.asBytes = asBytes;
    }
  }
}
