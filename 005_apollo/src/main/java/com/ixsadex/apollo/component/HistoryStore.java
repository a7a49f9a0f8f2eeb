/*
 * Keeps History records in ZooKeeper through two ItemStore instances that share one Curator
 * component, metric registry and Jackson reader/writer setup. One is keyed by service name under
 * "/history"; the other is keyed by item name under "/history/{service}/items", with the service
 * filled in from a params map on every call. The init method passes the Curator component on to
 * both stores. Methods that change or read a single history are synchronized on this object, while
 * the list methods are not.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.History;
import com.ixsadex.apollo.common.models.HistoryEvent;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * This class is responsible for storing the history descriptions for other objects in the system.
 * History is related to objects by their type and ID.  
 * This stores it in "/history/{service}"
 *
 */
@AutoBindSingleton
@Singleton
public class HistoryStore {
  /**
   * Histories keyed by service name.
   */
  ItemStore<History> serviceStore;
  /**
   * Histories keyed by item name, with each path template needing a "service" value supplied in
   * params.
   */
  ItemStore<History> itemStore;
  @Inject
  public HistoryStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    serviceStore = new ItemStore<History>(curator, metricRegistry, "/history",
        ItemReaders.newJacksonReader(mapper, History.class), ItemWriters.newJacksonWriter(mapper, History.class));
    itemStore = new ItemStore<History>(curator, metricRegistry, "/history/{service}/items",
        ItemReaders.newJacksonReader(mapper, History.class), ItemWriters.newJacksonWriter(mapper, History.class));
  }

  @WhenReady
  public void init(CuratorComponent curatorComponent) {
    serviceStore.init(curatorComponent);
    itemStore.init(curatorComponent);
  }

  public ItemStore<History> getServiceStore() {
    return serviceStore;
  }

  public ItemStore<History> getItemStore() {
    return itemStore;
  }

  /**
   * Synchronized because this is a read, add, write sequence: two unsynchronized adds could both
   * read the same history, and the second write would drop the first event. The lock only covers
   * callers using this instance.
   */
  public synchronized History addServiceHistory(String service, HistoryEvent event) throws RESTError {
    // When the service has no stored history yet, a new empty History is started and then saved
    // with its first event.
    History history = serviceStore.getItem(service).or(new History()); 
    history.addEvent(event);
    serviceStore.putItem(service, history);
    return history;
  }
  
  public synchronized History getServiceHistory(String service) throws RESTError {
    // Returns null rather than an empty History when nothing is stored.
    return serviceStore.getItem(service).orNull();
  }
  
  /**
   * Not synchronized, so it can run during an add or clear and see the list before or after that
   * change.
   */
  public List<String> listAllServiceHistory() throws RESTError {
    return serviceStore.listItems();
  }
  
  public synchronized void clearServiceHistory(String service) throws RESTError {
    serviceStore.deleteItem(service);
  }
  
  public synchronized void clearAllServiceHistory() throws RESTError {
    serviceStore.deleteAllItems();
  }
  
  // 
  // Item history
  //
  public synchronized History addItemHistory(String service, String item, HistoryEvent event) throws RESTError {
    // The "service" entry fills the {service} placeholder in the item store's path template; each
    // item method builds the same map.
    Map<String, Object> params = new HashMap<>();
    params.put("service", service);
    // Same read, add, write as addServiceHistory, with the same reason for the lock and the same
    // fresh History when none is stored.
    History h = itemStore.getItem(item, params).or(new History());
    h.addEvent(event);
    itemStore.putItem(item, params, h);
    return h;
  }

  public List<String> listAllItemHistory(String service) throws RESTError {
    Map<String, Object> params = new HashMap<>();
    params.put("service", service);
    return itemStore.listItems(params);
  }
  
  public synchronized History getItemHistory(String service, String item) throws RESTError {
    Map<String, Object> params = new HashMap<>();
    params.put("service", service);
    return itemStore.getItem(item, params).orNull();
  }
  
  public synchronized void clearItemHistory(String service, String item) throws RESTError {
    Map<String, Object> params = new HashMap<>();
    params.put("service", service);
    itemStore.deleteItem(item, params);
  }
  
  public synchronized void clearAllItemHistory(String service) throws RESTError {
    Map<String, Object> params = new HashMap<>();
    params.put("service", service);
    // Clears only the items under the given service; the service-level history in serviceStore is
    // left as it is.
    itemStore.deleteAllItems(params);
  }


}
