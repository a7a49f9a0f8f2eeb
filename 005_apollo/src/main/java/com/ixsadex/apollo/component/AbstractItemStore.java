package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.store.ItemReader;
import com.ixsadex.apollo.store.ItemWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Read and write store: subclasses implement the forms with uriParams, version and create flag;
 * this class adds the short forms. Version -1 means any version.
 */
public abstract class AbstractItemStore<T> extends AbstractItemReadStore<T> {

  public static final int ANY_VERSION = -1;

  protected final String storePath;
  protected final ItemWriter<T> itemWriter;
  protected final Timer putItemTimer;

  public AbstractItemStore(String storePath, MetricRegistry metricRegistry, ItemReader<T> itemReader, ItemWriter<T> itemWriter) {
    super(metricRegistry, storePath, itemReader);
    this.storePath = storePath;
    this.itemWriter = itemWriter;
    this.putItemTimer = metricRegistry.timer(MetricRegistry.name(this.getClass(), "putItem"));
  }

  public abstract int putItem(String id, Map<String, Object> uriParams, T item, int version, boolean create) throws ItemStoreException;

  public abstract boolean deleteItem(String id, Map<String, Object> uriParams, int version) throws ItemStoreException;

  public abstract List<String> deleteAllItems(Map<String, Object> uriParams) throws ItemStoreException;

  protected byte[] asBytes(T item) throws IOException {
    return itemWriter.write(item);
  }

  /**
   * Creates the item, or replaces it whatever its version.
   */
  public int putItem(String id, T item) throws ItemStoreException {
    return putItem(id, emptyParams(), item);
  }

  public int putItem(String id, Map<String, Object> uriParams, T item) throws ItemStoreException {
    return putItem(id, uriParams, item, ANY_VERSION);
  }

  /**
   * Creates the item if it does not exist, else replaces it if its stored version is the given one
   * (or the version is -1).
   */
  public int putItem(String id, T item, int version) throws ItemStoreException {
    return putItem(id, emptyParams(), item, version);
  }

  public int putItem(String id, Map<String, Object> uriParams, T item, int version) throws ItemStoreException {
    boolean create = !hasItem(id, uriParams);
    return putItem(id, uriParams, item, version, create);
  }

  public int putItem(String id, T item, int version, boolean create) throws ItemStoreException {
    return putItem(id, emptyParams(), item, version, create);
  }

  public boolean deleteItem(String id) throws ItemStoreException {
    return deleteItem(id, emptyParams(), ANY_VERSION);
  }

  public boolean deleteItem(String id, int version) throws ItemStoreException {
    return deleteItem(id, emptyParams(), version);
  }

  public boolean deleteItem(String id, Map<String, Object> uriParams) throws ItemStoreException {
    return deleteItem(id, uriParams, ANY_VERSION);
  }

  public List<String> deleteAllItems() throws ItemStoreException {
    return deleteAllItems(emptyParams());
  }
}
