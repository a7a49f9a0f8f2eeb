/*
 * Reads and writes items as ZooKeeper nodes through Curator, with no caching. Each operation turns
 * an id and URI parameters into a node path, then calls ZooKeeper directly, mapping NoNode to
 * "absent" or "false" and version conflicts to ItemVersionException. Updates and deletes are
 * conditional on a ZooKeeper data version, so callers use the version from a read to do optimistic
 * concurrency. The Curator client either comes from a constructor or is set later by init; until
 * then every ZooKeeper call fails with IllegalStateException.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.component.ItemReadStore.ItemAndVersion;
import com.ixsadex.apollo.component.ItemStoreException.ItemSerializationException;
import com.ixsadex.apollo.component.ItemStoreException.ItemStorageException;
import com.ixsadex.apollo.component.ItemStoreException.ItemVersionException;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReader;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriter;
import com.ixsadex.apollo.store.ItemWriters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class ItemStore<T> extends AbstractItemStore<T> {

  /**
   * Set by the CuratorFramework constructors or by init; getCurator is the only reader and refuses
   * a null value.
   */
  protected CuratorFramework curatorFramework;
  protected final CreateMode createMode;


  /**
   * @deprecated Instead use {@link ItemWriter} and {@link ItemReader} and the other constructor.
   * This constructor is left available for backwards compatibility.
   */
  @Deprecated
  public ItemStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper, String storePath, Class<T> itemClass) {
    super(storePath, metricRegistry, ItemReaders.newJacksonReader(mapper, itemClass), ItemWriters.newJacksonWriter(mapper, itemClass));
    createMode = CreateMode.PERSISTENT;
  }


  /**
   * curatorFramework stays null here until init is called with the ready component.
   */
  public ItemStore(CuratorComponent curator, MetricRegistry metricRegistry, String storePath, ItemReader<T> itemReader, ItemWriter<T> itemWriter) {
    super(storePath, metricRegistry, itemReader, itemWriter);
    createMode = CreateMode.PERSISTENT;
  }


  public ItemStore(CuratorFramework curator, MetricRegistry metricRegistry, String storePath, ItemReader<T> itemReader, ItemWriter<T> itemWriter) {
    super(storePath, metricRegistry, itemReader, itemWriter);
    curatorFramework = curator;
    createMode = CreateMode.PERSISTENT;
  }


  public ItemStore(CuratorFramework curator, MetricRegistry metricRegistry, String storePath, ItemReader<T> itemReader, ItemWriter<T> itemWriter, CreateMode createMode) {
    super(storePath, metricRegistry, itemReader, itemWriter);
    curatorFramework = curator;
    this.createMode =createMode;
  }

  /**
   * Replaces any client given to a constructor with the component's current client.
   */
  @WhenReady
  public void init(CuratorComponent curator) {
      curatorFramework = curator.get();
  }

  @Override
  public boolean hasItem(String id, Map<String, Object> uriParams) throws ItemStoreException {
    String path = getPath(id, uriParams);

    try {
      // checkExists returns the node's Stat, or null when there is no node at the path.
      return (getCurator().checkExists().forPath(path) != null);
    } catch (Exception e) {
      throw new ItemStorageException("Could not check path '" + path + "' in ZooKeeper", e);
    }
  }

  /**
   * Gives a clear error for calls made before ZooKeeper is ready, instead of a
   * NullPointerException deep inside an operation.
   */
  private CuratorFramework getCurator() {
    if(curatorFramework != null) {
      return curatorFramework;
    } else {
      throw new IllegalStateException("Zookeeper is not yet available");
    }
  }

  public CreateMode getCreateMode() {
    return createMode;
  }

  @Override
  public ItemAndVersion<byte[]> getItemBytes(String id, Map<String, Object> uriParams) throws ItemStoreException.ItemStorageException {
    final Timer.Context timerContext = getItemTimer.time();
    try {
      if (!hasItem(id, uriParams))
        return ItemAndVersion.absent();

      String path = getPath(id, uriParams);

      Stat stat = new Stat();
      byte[] jsonBytes;
      try {
        // storingStatIn fills stat in the same read, so the returned version matches these exact
        // bytes.
        jsonBytes = getCurator().getData().storingStatIn(stat).forPath(path);
      } catch (KeeperException.NoNodeException e) {
        // not found
        return ItemAndVersion.absent();
      } catch (Exception e) {
        throw new ItemStorageException("Could not read bytes from ZooKeeper for path '" + path + "'", e);
      }
      if (jsonBytes == null || jsonBytes.length == 0) // a parent node made for child items only
        return ItemAndVersion.absent();

      // The version returned here is what putItem and deleteItem expect for a conditional write.
      return ItemAndVersion.of(jsonBytes, stat.getNumChildren() > 0, stat.getVersion());
    } finally {
      timerContext.stop();
    }
  }

  @Override
  public int putItem(String id, Map<String, Object> uriParams, T item, int version, boolean create) throws ItemStoreException {
    final Timer.Context timerContext = putItemTimer.time();
    try {
      // Writes into the caller's map, so the map must be mutable and keeps the _id entry after the
      // call.
      uriParams.put("_id", id); // overwrites whatever might be passed in uriParams
      byte[] jsonBytes;
      try {
        jsonBytes = asBytes(item);
      } catch (Exception e) {
        throw new ItemSerializationException("Could not serialize item '"+item+"' with params '"+uriParams+"'", e);
      }

      // Fills the template variables of itemPath from uriParams; UriBuilder throws
      // IllegalArgumentException if any variable has no value.
      URI uri = UriBuilder.fromPath(itemPath).buildFromMap(uriParams);
      String path = uri.getPath();

      // A newly created ZooKeeper node has data version 0, so returning 0 after a create matches
      // the real version; the version argument is not used on create.
      int newVersion = 0;
      if (create) {
        try {
          // Missing parent nodes are created as well, so an item can be stored under a path whose
          // parents do not exist yet.
          getCurator().create().creatingParentsIfNeeded().withMode(createMode).forPath(path, jsonBytes);
        } catch (KeeperException.NodeExistsException e) {
          throw new ItemVersionException("Could not create path '" + path + "', already exists");
        } catch (Exception e) {
          throw new ItemStorageException("Could not create path '" + path + "'", e);
        }
      } else {
        Stat newStat;
        try  {
          // ZooKeeper applies the write only if the node's current version equals version; -1
          // matches any version.
          newStat = getCurator().setData().withVersion(version).forPath(path, jsonBytes);
        } catch (KeeperException.BadVersionException e) {
          throw new ItemVersionException("Could not update path '" + path + "', wrong version");
        } catch (Exception e) {
          throw new ItemStorageException("Could not update path '" + path + "'", e);
        }
        newVersion = newStat.getVersion();
      }

      return newVersion;
    } finally {
      timerContext.stop();
    }
  }

  @Override
  public boolean deleteItem(String id, Map<String, Object> uriParams, int version) throws ItemStoreException {
    if (!hasItem(id, uriParams))
      return false;

    String path = getPath(id, uriParams);

    try {
      // Removes the node and any children under it, provided the node's version matches.
      getCurator().delete().deletingChildrenIfNeeded().withVersion(version).forPath(path);
      return true;
    } catch (KeeperException.NoNodeException nne) {
      // The node can vanish between the hasItem check and the delete, which counts as nothing
      // deleted rather than an error.
      return false;
    } catch (KeeperException.BadVersionException badVersion) {
      throw new ItemVersionException("Could not delete path '" + path + "', wrong version", badVersion);
    } catch (Exception e) {
      throw new ItemStorageException("Could not delete path '" + path + "'", e);
    }
  }

  @Override
  public List<String> deleteAllItems(Map<String,Object> uriParams) throws ItemStoreException {
    // Deletes one id at a time, so a failure part way through leaves earlier deletions in place;
    // ids already gone are left out of the result.
    List<String> ids = listItems(uriParams);

    List<String> deleted = new ArrayList<>(ids.size());
    for (String id : ids) {
      boolean del = deleteItem(id, uriParams);
      if (del)
        deleted.add(id);
    }
    return deleted;
  }

  @Override
  public List<String> listItems(Map<String,Object> uriParams) throws ItemStoreException {
    final Timer.Context timerContext = listItemsTimer.time();
    try {
      // The template variables in storePath are filled from uriParams to locate the parent node
      // whose children are the items.
      URI uri = UriBuilder.fromPath(storePath).buildFromMap(uriParams);
      String path = uri.toString();
      List<String> ids;
      try {
        // ZooKeeper returns only the child names, which are the item ids themselves, in no
        // guaranteed order.
        ids = getCurator().getChildren().forPath(path);
      } catch (KeeperException.NoNodeException nne) {
        // no children to return
        ids = Collections.<String>emptyList();
      } catch (Exception e) {
        LOG.debug("Could not list items in ZooKeeper path " + path, e);
        throw new ItemStorageException("Could not list items at ZooKeeper path " + path, e);
      }
      return ids;
    } finally {
      timerContext.close();
    }
  }
}
