/*
 * Creates, caches and shuts down Solr clients for search clusters and collections, and tells
 * callers when a cluster or collection becomes reachable. Three Guava loading caches chain on
 * demand: a buffering writer per collection wraps the plain SolrJ client for that collection,
 * whose loader in turn asks the per-cluster client for the server version to pick JavaBin or XML.
 * Cluster and collection records come from the search-cluster store and from the collection
 * component or store. Callbacks for targets that are not yet reachable wait in a shared listener
 * map, which a scheduled checker retries every 15 seconds until each one succeeds.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.solr.client.SearchAPI;
import com.ixsadex.apollo.solr.client.SolrAPIException;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.solr.client.StandaloneSolrClient;
import com.ixsadex.apollo.startup.DependencyManager;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.solr.client.solrj.ResponseParser;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.impl.XMLResponseParser;
import org.apache.solr.client.solrj.request.RequestWriter;
import org.apache.solr.client.solrj.response.SolrPingResponse;

import shaded.org.apache.http.HttpClientConnection;
import shaded.org.apache.http.HttpException;
import shaded.org.apache.http.HttpRequest;
import shaded.org.apache.http.HttpResponse;
import shaded.org.apache.http.RequestLine;
import shaded.org.apache.http.client.methods.HttpRequestWrapper;
import shaded.org.apache.http.protocol.HttpContext;
import shaded.org.apache.http.protocol.HttpRequestExecutor;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class SearchClusterComponent {
  private static final Logger log = LoggerFactory.getLogger(SearchClusterComponent.class);
  private final SearchClusterStore searchClusterStore;
  private final CollectionComponent collectionComponent;
  private final ConfigurationComponent config;
  private final MetricRegistry metricRegistry;
  private final ClientComponent clientComponent;
  /**
   * Set only by init, not by the constructor. getCollection falls back to it when the collection
   * component has no match, so that fallback needs init to have run.
   */
  private CollectionStore collectionStore;

  /**
   * Pending availability checks, each keyed by its own Callable and mapped to the time it was
   * registered. A Callable returns true once it has delivered its callback, and ListenerChecker
   * then removes it. The date takes part only in that conditional removal.
   */
  private final ConcurrentMap<Callable<Boolean>, Date> listeners = new ConcurrentHashMap<>();

  private IllegalArgumentException getItemNotFoundException(String clusterId) {
    return new IllegalArgumentException("clusterId '"+clusterId+"' does not exist");
  }

  /**
   * Field initializers, including the three caches and the listener map, run before this body, so
   * they already exist when the scheduler first fires. With a null scheduler, ListenerChecker is
   * never run, so callbacks registered while a target is down are never delivered.
   */
  @Inject
  public SearchClusterComponent(SearchClusterStore searchClusterStore,
                                CollectionComponent collectionComponent,
                                ClientComponent clientComponent,
                                ConfigurationComponent configurationComponent,
                                MetricRegistry metricRegistry,
                                ScheduledRunnableComponent scheduler)
  {
    this.searchClusterStore = searchClusterStore;
    this.collectionComponent = collectionComponent;
    this.config = configurationComponent;
    this.metricRegistry = metricRegistry;
    this.clientComponent = clientComponent;

    if (scheduler != null) {
      scheduler.scheduleAtFixedRate(this.getClass().getName()+".listeners",   // title
                                    new ListenerChecker(),                    // command
                                    1, 15, TimeUnit.SECONDS);  // first check after 1 sec, then every 15 secs
    }
  }

  /**
   * Registers a callback on the default search cluster. When that cluster's client answers a
   * system-info call, the dependency manager receives a DefaultSolrClient wrapping it. This
   * happens right away if the client is already cached and alive, otherwise on a later listener
   * check.
   */
  @WhenReady
  public void init(final DefaultSearchClusterRegistrar.DefaultSearchCluster dsc, final DependencyManager dependencyManager,
                   final CollectionStore cs) {
    collectionStore = cs;
    SearchCluster sc =  dsc.getDefaultSearchCluster();

    onSearchClusterAvailable(sc.getId(), new SolrClientAvailableCallback() {
      @Override
      public void onAvailable(final com.ixsadex.apollo.solr.client.SolrClient solrClient) {
        dependencyManager.isReady(new DefaultSolrClient() {
          @Override
          public com.ixsadex.apollo.solr.client.SolrClient getSolrClient() {
            return solrClient;
          }
        });
      }
    });
  }

  /**
   * What init hands to the dependency manager once the default cluster's client is alive.
   */
  public static interface DefaultSolrClient {
    com.ixsadex.apollo.solr.client.SolrClient getSolrClient();
  }

  /**
   * A null id is rejected first. The store is checked before the cache, so an unknown id fails
   * here with the plain IllegalArgumentException from getItemNotFoundException.
   */
  public com.ixsadex.apollo.solr.client.SolrClient getSolrClientForSearchCluster(String id) {
    if(id == null) {
      throw new IllegalArgumentException("searchClusterID cannot be null");
    }
    ItemReadStore.ItemAndVersion<SearchCluster> scOrNot = getSearchClusterStore().getItem(id);
    if (scOrNot.isPresent()) {
      return getSolrClient(scOrNot.get());
    } else {
      throw getItemNotFoundException(id);
    }
  }

  /**
   * One buffering writer per collection id, kept until invalidated because no size or time bound
   * is set. Loading one first loads the collection's SolrJ client through getSolrServer. It then
   * takes buffer size, flush interval and concurrency from the collection's search cluster,
   * falling back to configuration for any unset or non-positive value. Removal shuts the writer
   * down.
   */
  private final LoadingCache<String, BufferingSolrServer> collectionToBufferingSolrServerCache = CacheBuilder
      .newBuilder()
      .removalListener(new RemovalListener<String, BufferingSolrServer>() {
        @Override
        public void onRemoval(RemovalNotification<String, BufferingSolrServer> notification) {
          if (notification != null && notification.getValue() != null) {
            notification.getValue().shutdown();
          }
        }
      })
      .build(
          new CacheLoader<String, BufferingSolrServer>() {
            @Override
            public BufferingSolrServer load(String collectionId) throws Exception {
              SearchCluster sc = getSearchCluster(collectionId);
              BufferingSolrServer server = new BufferingSolrServer(getSolrServer(collectionId),
                  getBufferSize(sc.getBufferSize()),
                  getBufferFlushInterval(sc.getBufferFlushInterval()),
                  getConcurrency(sc.getConcurrency()), sc.getId(), collectionId,
                  metricRegistry);
              return server;
            }
          });

  /**
   * One SolrJ client per collection id, built by SolrServerLoader and shut down when its entry is
   * removed.
   */
  private final LoadingCache<String, SolrClient> collectionToSolrServerCache = CacheBuilder
      .newBuilder()
      .removalListener(new RemovalListener<String, SolrClient>() {
        @Override
        public void onRemoval(RemovalNotification<String, SolrClient> notification) {
          if (notification != null && notification.getValue() != null) {
            notification.getValue().shutdown();
          }
        }
      })
      .build(
          new SolrServerLoader());

  private class SolrServerLoader extends CacheLoader<String, SolrClient> {
    /**
     * Picks JavaBin only when isServerVersionAtLeast(4,6,1) returns true. A null answer means the
     * version could not be detected; it is treated as false and selects SolrXML. Fetching the
     * cluster's client here also fills clusterToSolrClientCache for that cluster.
     */
    private boolean useJavaBin(SearchCluster sc) {
      com.ixsadex.apollo.solr.client.SolrClient solrClient = getSolrClient(sc);
      Boolean versionCheck = solrClient.isServerVersionAtLeast(4,6,1);
      if (versionCheck == null) {
        log.warn("Can't detect Solr version for SearchCluster "+sc.getConnectString()+", " +
            "falling back to SolrXML protocol");
        versionCheck = false;
      }

      boolean res;
      if (versionCheck) {
        log.info("Solr version "+solrClient.getServerVersion().solrSpecVersion+", using JavaBin protocol");
        res = true;
      } else {
        log.info("Solr version "+solrClient.getServerVersion().solrSpecVersion+", using SolrXML protocol");
        res = false;
      }

      return res;
    }
    @Override
    public SolrClient load(String collectionId) throws Exception {
      Collection collection = getCollection(collectionId);
      SearchCluster sc = getSearchCluster(collection);
      final boolean useJavaBin = useJavaBin(sc);
      final ResponseParser parser;
      if (useJavaBin) {
        parser = new BinaryResponseParser();
      } else {
        parser = new XMLResponseParser();
      }
      final RequestWriter requestWriter;

      if (useJavaBin) {
        requestWriter = new BinaryRequestWriter();
      } else {
        requestWriter = new RequestWriter();
      }
      if (!sc.isCloud()) {
        HttpSolrClient server = new HttpSolrClient(sc.getConnectString() + "/" + collection.solrParams.name);
        server.setParser(parser);
        server.setRequestWriter(requestWriter);
        return server;
      } else {
        CloudSolrClient server = new CloudSolrClient(sc.getConnectString());
        server.setRequestWriter(requestWriter);
        server.setParser(parser);
        if (sc.getZkClientTimeout() != null) {
          server.setZkClientTimeout(sc.getZkClientTimeout());
        }
        if (sc.getZkConnectTimeout() != null) {
          server.setZkConnectTimeout(sc.getZkConnectTimeout());
        }
        server.setDefaultCollection(collection.solrParams.name);
        return server;
      }
    }
  }

  /**
   * One project SolrClient per search cluster id, used for version checks, liveness checks and
   * curator access. Removal closes the client and logs a failure instead of rethrowing it.
   */
  private final LoadingCache<String, com.ixsadex.apollo.solr.client.SolrClient> clusterToSolrClientCache = CacheBuilder
      .newBuilder()
      .removalListener(new RemovalListener<String, com.ixsadex.apollo.solr.client.SolrClient>() {
        @Override
        public void onRemoval(RemovalNotification<String, com.ixsadex.apollo.solr.client.SolrClient> notification) {
          if (notification != null && notification.getValue() != null) {
            try {
              notification.getValue().close();
            } catch (Exception e) {
              log.error("Error shutting down SolrClient instance for collection '"+notification.getKey()+"'", e);
            }
          }
        }
      })

      .build(new CacheLoader<String, com.ixsadex.apollo.solr.client.SolrClient>()
      {
            @Override
            public com.ixsadex.apollo.solr.client.SolrClient load(String clusterId) throws Exception {
              // A missing cluster record throws before any connection is attempted. Any failure
              // while building the client is wrapped in a RuntimeException naming the cluster.
              ItemReadStore.ItemAndVersion<SearchCluster> sc = searchClusterStore.getItem(clusterId);
              if (sc.isPresent()) {
                try {
                  if (sc.get().isCloud()) {
                    // Cloud clusters are reached through ZooKeeper with Curator, retrying with
                    // exponential backoff from a 1000 ms base sleep for at most 3 retries.
                    CuratorFramework cf = ApolloCuratorFrameworkFactory.newClient(sc.get().getConnectString(),
                        new ExponentialBackoffRetry(1000, 3));
                    return new SolrCloudClient(cf, clientComponent.getJerseyClient(), metricRegistry);
                  } else {
                    return new StandaloneSolrClient(sc.get().getConnectString(), clientComponent.getJerseyClient(),
                        metricRegistry);
                  }
                } catch (Exception e) {
                  throw new RuntimeException("Error starting up connection to Solr cluster "+clusterId, e);
                }
              } else {
                throw getItemNotFoundException(clusterId);
              }
            }
      });


  public com.ixsadex.apollo.solr.client.SolrClient getSolrClient(SearchCluster sc) {
    try {
      // Only the cluster id is the key, so a changed record for the same id keeps the old client
      // until flushSearchClusterId or flushCaches removes it. Checked failures from the loader are
      // rethrown unchecked.
      return clusterToSolrClientCache.get(sc.getId());
    } catch (ExecutionException e) {
      throw Throwables.propagate(e.getCause());
    }
  }

  /**
   * Resolves the collection to its cluster and returns that cluster's cached client, so all
   * collections on one cluster share the same instance while it stays cached.
   */
  public com.ixsadex.apollo.solr.client.SolrClient getSolrClientForCollection(String collectionId) {
    SearchCluster sc = getSearchCluster(collectionId);
    return getSolrClient(sc);
  }

  /**
   * Loads on first use through SolrServerLoader; later calls for the same id return the cached
   * client.
   */
  public SolrClient getSolrServer(String collectionId) throws MalformedURLException {
    try {
      return collectionToSolrServerCache.get(collectionId);
    } catch (ExecutionException e) {
      throw (MalformedURLException) e.getCause();
    }
  }

  public BufferingSolrServer getBufferingSolrServer(String collectionId) throws MalformedURLException {
    try {
      return collectionToBufferingSolrServerCache.get(collectionId);
    } catch (ExecutionException e) {
      throw (MalformedURLException) e.getCause();
    }
  }

  /**
   * Prefers the collection component's answer and consults collectionStore only when that is
   * absent. An id found in neither throws IllegalArgumentException, and an IOException from the
   * component is rethrown unchecked.
   */
  private Collection getCollection(String collectionId) {
    try {
      final Optional<Collection> col = collectionComponent.getCollection(collectionId);
      if(col.isPresent()) {
        return col.get();
      } else  {
        ItemReadStore.ItemAndVersion<com.ixsadex.apollo.common.models.Collection> collectionWithVersion = collectionStore.getItem(collectionId);
        if (!collectionWithVersion.isPresent()) {
          throw new IllegalArgumentException("collectionId "+collectionId+" not found");
        }
        return collectionWithVersion.get();
      }
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }

  }

  /**
   * Returns the collection's own commitWithin when set; otherwise, including when the collection
   * cannot be found, config.solrCommitWithin. A collection with commitWithin 5000 gives 5000, and
   * one without gives the configured value.
   */
  public int getCommitWithin(String collectionId) {
    try {
      Collection collection = getCollection(collectionId);
      if (collection.commitWithin != null) {
        return collection.commitWithin;
      }
    } catch (IllegalArgumentException e) {
      // don't care
    }
    return config.solrCommitWithin;
  }

  public SearchCluster getSearchCluster(String collectionId) {
    return getSearchCluster(getCollection(collectionId));
  }

  /**
   * Throws IllegalArgumentException naming the cluster id when the collection points at a cluster
   * the store does not hold.
   */
  public SearchCluster getSearchCluster(Collection col) {
    String searchClusterId = col.searchClusterId;
    ItemReadStore.ItemAndVersion<SearchCluster> cluster = searchClusterStore.getItem(searchClusterId);
    if (cluster.isPresent()) {
      return cluster.get();
    } else {
      throw getItemNotFoundException(searchClusterId);
    }
  }

  /**
   * @throws IllegalArgumentException if the collection is not deployed in SolrCloud clustering mode
   */
  public CuratorFramework getCurator(String collectionId) {
    // The cast runs only after the client reports cloud mode.
    com.ixsadex.apollo.solr.client.SolrClient client = getSolrClientForCollection(collectionId);
    if (client.isCloud()) {
      return ((SolrCloudClient) client).getCuratorFramework();
    } else {
      throw new IllegalArgumentException("Collection '" + collectionId + "' is not deployed in SolrCloud clustering mode");
    }
  }



  private int getConcurrency(Integer concurrency) {
    return getOrConfig(concurrency, "com.ixsadex.apollo.solr.buffer.concurrency", config.solrBufferConcurrency);
  }

  private int getBufferFlushInterval(Integer bufferFlushInterval) {
    return getOrConfig(bufferFlushInterval, "com.ixsadex.apollo.solr.buffer.flushInterval", config.solrBufferFlushInterval);
  }

  private int getBufferSize(Integer bufferSize) {
    return getOrConfig(bufferSize, "com.ixsadex.apollo.solr.buffer.size", config.solrBufferSize);
  }

  /**
   * A positive explicit value wins. Null, zero or a negative value falls through to config.getInt
   * with defvalue as its default. For example, a cluster bufferSize of 0 makes getBufferSize read
   * com.ixsadex.apollo.solr.buffer.size with config.solrBufferSize as the default.
   */
  private int getOrConfig(Integer firstChoice, String configKey, int defvalue) {
    if (firstChoice != null && firstChoice > 0) {
      return firstChoice;
    } else {
      return config.getInt(configKey, defvalue);
    }
  }

  public SearchClusterStore getSearchClusterStore() {
    return searchClusterStore;
  }

  private class InstrumentedRequestExecutor extends HttpRequestExecutor {
    private final MetricRegistry metricRegistry;

    private InstrumentedRequestExecutor(MetricRegistry metricRegistry) {
      this.metricRegistry = metricRegistry;
    }

    public HttpResponse execute(HttpRequest request, HttpClientConnection conn, HttpContext context) throws IOException, HttpException {
      Timer.Context timerContext = getTimer(request).time();
      try {
        return super.execute(request, conn, context);
      } finally {
        timerContext.stop();
      }
    }

    private Timer getTimer(HttpRequest httpRequest) {
      return metricRegistry.timer(getName(httpRequest));
    }

    private String getName(HttpRequest httpRequest) {
      RequestLine requestLine;
      if (httpRequest instanceof HttpRequestWrapper) {
        requestLine = ((HttpRequestWrapper) httpRequest).getOriginal().getRequestLine();
      } else {
        requestLine = httpRequest.getRequestLine();
      }
      URI uri = URI.create(requestLine.getUri());
      return SearchAPI.getName(uri, httpRequest.getRequestLine().getMethod());
    }
  }

  private interface BufferingSolrServerAvailableCallback {
    void onAvailable(BufferingSolrServer server);
  }

  public interface SolrServerAvailableCallback {
    void onAvailable(SolrClient solrServer);
  }

  public interface SolrClientAvailableCallback {
    void onAvailable(com.ixsadex.apollo.solr.client.SolrClient solrClient);
  }

   /**
    * Visits only writers already in the cache, without loading any. Each is flushed and then
    * committed, and a failed commit is logged, so the remaining collections are still handled.
    */
   public void flushBuffers() {
    for (BufferingSolrServer server : collectionToBufferingSolrServerCache.asMap().values()) {
      server.flush();
      try {
        server.commit(true, true);
      } catch (Exception e) {
        log.warn("Could not commit", e);
      }
    }
  }

  /**
   * Invalidation triggers the removal listeners, so every cached client is shut down or closed.
   * The buffering entries go first so their shutdown sends what they hold while the underlying
   * clients are still open.
   */
  public void flushCaches() {
    collectionToBufferingSolrServerCache.invalidateAll();
    clusterToSolrClientCache.invalidateAll();
    collectionToSolrServerCache.invalidateAll();
  }

  /**
   * Only the cluster client is dropped. Collection-level SolrJ clients already built for that
   * cluster stay cached until flushCollectionId or flushCaches.
   */
  public void flushSearchClusterId(String searchClusterId) {
    clusterToSolrClientCache.invalidate(searchClusterId);
  }

  /**
   * The buffering writer is invalidated before the plain client it wraps, in the same order
   * flushCaches uses.
   */
  public void flushCollectionId(String collectionId) {
    collectionToBufferingSolrServerCache.invalidate(collectionId);
    collectionToSolrServerCache.invalidate(collectionId);
  }

  /**
   * Uses only a client already in the cache and never loads one here, so a collection that was
   * never used is always deferred to the listener map. A ping status of 0 delivers the callback at
   * once on the calling thread. A non-zero status, a missing client or a ping failure registers a
   * listener that later loads the client and pings again.
   */
  public void onCollectionAvailable(final String collectionId, final SolrServerAvailableCallback callback) {
    SolrClient sc = collectionToSolrServerCache.getIfPresent(collectionId);
    try {
      if (sc != null) {
        SolrPingResponse ping = sc.ping();
        log.error("Ping response is "+ping+" ("+ping.getStatus()+")");
        if (successfulPing(ping)) {
          callback.onAvailable(sc);
        } else {
          addListenerInternal(collectionId, callback);
        }
      } else {
        addListenerInternal(collectionId, callback);
      }
    } catch (IOException | SolrServerException e) {
      addListenerInternal(collectionId, callback);
    }
  }


  private boolean successfulPing(SolrPingResponse ping) {
    return ping != null && ping.getStatus() == 0;
  }

  /**
   * Same pattern for a cluster: the cached client counts as alive when its system-info call
   * returns non-null. Otherwise, or when that call throws, a listener is registered to load the
   * client and retry.
   */
  public void onSearchClusterAvailable(String searchClusterId, SolrClientAvailableCallback callback) {
     com.ixsadex.apollo.solr.client.SolrClient sc = clusterToSolrClientCache.getIfPresent(searchClusterId);
    try {
      if (solrClientIsAlive(sc)) {
        callback.onAvailable(sc);
      } else {
        addListenerInternal(searchClusterId, callback);
      }
    } catch (SolrAPIException | IOException e) {
      addListenerInternal(searchClusterId, callback);
    }
  }

  private boolean solrClientIsAlive(com.ixsadex.apollo.solr.client.SolrClient sc) throws SolrAPIException, IOException {
    return sc != null && sc.getInfoAPI().getSystemInfo() != null;
  }


  /**
   * Each registration adds a new anonymous Callable, so registering the same collection twice
   * queues two independent checks and can deliver the callback twice. Any exception, including one
   * thrown by the callback itself, is logged at debug and yields false. The check is then retried
   * on the next run, and the callback may be invoked again.
   */
  private void addListenerInternal(final String collectionId, final SolrServerAvailableCallback callback) {
    listeners.put(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                      try {
                        SolrClient solrServer = collectionToSolrServerCache.get(collectionId);

                        SolrPingResponse pingResponse = solrServer.ping();
                        if (successfulPing(pingResponse)) {
                          callback.onAvailable(solrServer);
                          return true;
                        } else {
                          log.debug("collection '" + collectionId + "' is not yet available: ping response is " + pingResponse);
                        }
                      } catch (Exception e) {
                        log.debug("collection '" + collectionId + "' is not yet available: caught exception " + getDebugString(e));
                      }
                      return false;
                    }
                  },
        new Date());

  }

  /**
   * Counterpart for clusters. Because the client is fetched through the cache, a failed load is
   * attempted again on every run; Guava does not cache failed loads.
   */
  private void addListenerInternal(final String searchClusterId, final SolrClientAvailableCallback callback) {
    listeners.put(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                      try {
                        com.ixsadex.apollo.solr.client.SolrClient solrClient = clusterToSolrClientCache.get(searchClusterId);
                        if (solrClientIsAlive(solrClient)) {
                          callback.onAvailable(solrClient);
                          return true;
                        } else {
                          log.debug("search cluster '" + searchClusterId + "' is not yet available: SolrClient is connecting but " +
                              "not yet alive");
                        }
                      } catch (Exception e) {
                        log.debug("search cluster '" + searchClusterId + "' is not yet available: caught exception " + getDebugString(e));
                      }
                      return false;
                    }
                  },
        new Date());

  }

  private String getDebugString(Exception e) {
    return e.getClass() + ": " + e.getMessage() + (e.getCause() != null ? " (caused by " + e.getCause() + ")" : "");
  }

  /**
   * Calls each pending check on the scheduler thread, so delivered callbacks run there. Successes
   * are collected first and removed afterwards with remove(key, value), which drops an entry only
   * while it still maps to the same date. Iteration over the concurrent map tolerates listeners
   * added during a run; such a listener may be checked now or on the next run.
   */
  private class ListenerChecker implements Runnable {
    @Override
    public void run() {
      Set<Map.Entry<Callable<Boolean>, Date>> toRemove = new HashSet<> ();
      for (Map.Entry<Callable<Boolean>, Date> listener : listeners.entrySet()) {
        try {
          Boolean isAlive = listener.getKey().call();
          if (isAlive != null && isAlive) {
            toRemove.add(listener);
          }
        } catch (Exception e) {
          log.debug("Error while attempting to check a solr server's status: " + e.getMessage());
        }
      }
      for (Map.Entry<Callable<Boolean>, Date> listener : toRemove) {
        listeners.remove(listener.getKey(), listener.getValue());
      }
    }
  }

  @PreDestroy
  public void shutdown() {
    // Closes all cached clients on container shutdown, after each buffer has sent what it holds.
    flushCaches();
  }
}
