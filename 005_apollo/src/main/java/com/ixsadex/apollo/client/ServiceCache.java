/*
 * Keeps one started Curator service cache per service name and version, creates it on first
 * lookup, and closes it when it is evicted or at shutdown. Every lookup joins the name and version
 * into one key and loads the matching cache on demand. A provider strategy then picks an instance,
 * round robin by default. Changes are reported in two ways: a one-shot listener on a single cache,
 * or a scheduled watcher that polls the registered names every five seconds and reports services
 * that gain or lose all live instances. init must run before any lookup, and shutdown stops the
 * caches, the discovery client and both executors.
 */
package com.ixsadex.apollo.client;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.ResourceDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.x.discovery.ProviderStrategy;
import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;
import org.apache.curator.x.discovery.details.InstanceProvider;
import org.apache.curator.x.discovery.details.ServiceCacheListener;
import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;
import org.apache.zookeeper.KeeperException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ServiceCache {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceCache.class);

  /**
   * Discovery client rooted at the base path given to the constructor; it builds every per-service
   * cache and lists the registered names.
   */
  private final ServiceDiscovery<ResourceDescriptor> discovery;

  /**
   * Keyed by the joined service name and version. The builder sets no size or time limit, so an
   * entry stays until invalidateAll in shutdown, when the removal listener closes it.
   */
  private final LoadingCache<String, org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor>> serviceCaches;

  /**
   * Runs the one-shot listeners that onAvailable adds to a per-service cache.
   */
  ExecutorService callbackPool = new ForkJoinPool();

  /**
   * Created lazily by the first onServiceAvailabilityChange call while listenerThreadLock is held;
   * it stays null, and shutdown skips it, if that method is never called.
   */
  ScheduledExecutorService listenerThread;
  Lock listenerThreadLock = new ReentrantLock();

  /**
   * Assigned together with listenerThread, so it is non-null exactly when the scheduler exists.
   */
  ServiceWatcher watcher;
  /**
   * Memoized so every call that uses the default strategy shares one RoundRobinStrategy instance.
   */
  Supplier<RoundRobinStrategy<ResourceDescriptor>> roundRobinStrategy = Suppliers.memoize(
      new Supplier<RoundRobinStrategy<ResourceDescriptor>>() {
        @Override
        public RoundRobinStrategy<ResourceDescriptor> get() {
          return new RoundRobinStrategy<>();
        }
      });

  public ServiceCache(CuratorFramework curator, String servicePath) {
    discovery = ServiceDiscoveryBuilder.builder(ResourceDescriptor.class).client(curator)
        .basePath(servicePath).build();

    // A failed close in the removal listener is only logged, so invalidateAll in shutdown still
    // goes on to the remaining entries.
    serviceCaches = CacheBuilder.newBuilder()
        .removalListener(new RemovalListener<String, org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor>>() {
          public void onRemoval(
              RemovalNotification<String, org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor>> notification) {
            try {
              LOG.debug("Closing ServiceCache for service {}", notification.getKey());
              notification.getValue().close();
            } catch (IOException e) {
              LOG.warn("Could not close ServiceCache for service {}. Threads may leak!",
                  notification.getKey());
              LOG.debug("underlying exception was ", e);
            }
          }
        }).build(
            new CacheLoader<String, org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor>>() {
              @Override
              public org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> load(String key)
                  throws Exception {
                LOG.debug("Starting ServiceCache for service {}", key);
                // Builds and starts the cache for the key on the first get. A failure in start
                // reaches callers of get wrapped in an ExecutionException.
                org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> cache = discovery
                    .serviceCacheBuilder().name(key).build();
                cache.start();
                return cache;
              }
            });
  }

  /**
   * Starts the discovery client that the loader and getServiceNames use; call it before any
   * lookup.
   */
  public void init() throws Exception {
    discovery.start();
  }

  public void shutdown() throws Exception {
    // Invalidating first fires the removal listener for every entry, so each per-service cache is
    // closed before the discovery client that built it.
    serviceCaches.invalidateAll();
    discovery.close();

    callbackPool.shutdown();
    if (listenerThread != null) {
      listenerThread.shutdown();
    }
  }

  public ServiceProvider<ResourceDescriptor> getServiceProvider(String name, String version) {
    return getServiceProvider(name, version, roundRobinStrategy.get());
  }

  public ServiceProvider<ResourceDescriptor> getServiceProvider(final String name,
      final String version, final ProviderStrategy<ResourceDescriptor> strategy) {
    final String serviceName = Version.joinServiceNameAndVersion(name, version);
    // The returned provider holds no state of its own: start and close do nothing. Each call below
    // resolves the service's cache again through serviceCaches, loading it if needed, so it sees
    // the current instance list.
    return new ServiceProvider<ResourceDescriptor>() {

      @Override
      public void close() throws IOException {
      }

      @Override
      public void start() throws Exception {
      }

      @Override
      public Collection<ServiceInstance<ResourceDescriptor>> getAllInstances() throws Exception {
        // Returns every instance currently held in the cache for this service.
        return serviceCaches.get(serviceName).getInstances();
      }

      @Override
      public ServiceInstance<ResourceDescriptor> getInstance() throws Exception {
        InstanceProvider<ResourceDescriptor> provider = new InstanceProvider<ResourceDescriptor>() {

          @Override
          public List<ServiceInstance<ResourceDescriptor>> getInstances() throws Exception {
            return serviceCaches.get(serviceName).getInstances();
          }
        };

        // The strategy pulls the list through the wrapper above and chooses one instance from it.
        return strategy.getInstance(provider);
      }

      @Override
      public void noteError(ServiceInstance<ResourceDescriptor> instance) {
        // Only logs; it has no effect on which instance the strategy picks next.
        LOG.error("ServiceInstance {} had an error", instance);
      }
    };
  }

  public ServiceInstance<ResourceDescriptor> getServiceInstance(String name, String version)
      throws Exception {
    return getServiceInstance(name, version, roundRobinStrategy.get());
  }

  /**
   * Same selection as the provider's getInstance, done once without building a provider.
   */
  public ServiceInstance<ResourceDescriptor> getServiceInstance(String name, String version,
      ProviderStrategy<ResourceDescriptor> strategy) throws Exception {
    final String serviceName = Version.joinServiceNameAndVersion(name, version);

    InstanceProvider<ResourceDescriptor> provider = new InstanceProvider<ResourceDescriptor>() {

      @Override
      public List<ServiceInstance<ResourceDescriptor>> getInstances() throws Exception {
        return serviceCaches.get(serviceName).getInstances();
      }
    };
    return strategy.getInstance(provider);
  }

  /**
   * Returns the instances of a service with duplicates removed; for each address the newest
   * registration is kept.
   */
  public List<ServiceInstance<ResourceDescriptor>> getServiceInstances(String name, String version)
      throws Exception {
    String serviceName = Version.joinServiceNameAndVersion(name, version);

    org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> item = serviceCaches.get(serviceName);

    if (item == null) {
      return new ArrayList<>();
    }

    return pruneDuplicates(item.getInstances());
  }

  /**
   * Groups instances by address, port and SSL port and keeps the one with the larger registration
   * time; on a tie, strict greater-than keeps the one seen first. The LinkedHashMap keeps each key
   * at its first position, so two entries for host h port 80 registered at times 5 and 9 leave
   * only the second, in the first one's place.
   */
  protected List<ServiceInstance<ResourceDescriptor>> pruneDuplicates(
      List<ServiceInstance<ResourceDescriptor>> instances) {
    Map<String, ServiceInstance<ResourceDescriptor>> map = new LinkedHashMap<>(instances.size());
    for (final ServiceInstance<ResourceDescriptor> serviceInstance : instances) {
      if (map.containsKey(getKey(serviceInstance))) {
        if (serviceInstance.getRegistrationTimeUTC() >
            map.get(getKey(serviceInstance)).getRegistrationTimeUTC()) {
          map.put(getKey(serviceInstance), serviceInstance);
        }
      } else {
        map.put(getKey(serviceInstance), serviceInstance);
      }
    }
    return new ArrayList<>(map.values());
  }

  private String getKey(ServiceInstance<ResourceDescriptor> serviceInstance) {
    // String concatenation turns a null port or SSL port into the text null, so an instance with
    // only port 80 on host h keys as h:80|null.
    return serviceInstance.getAddress() + ":"  + serviceInstance.getPort() + "|" + serviceInstance.getSslPort();
  }

  /**
   * Get a list of all the service names and versions
   */
  public Collection<String> getServiceNames() throws Exception {
    try {
      return discovery.queryForNames();
    } catch (KeeperException.NoNodeException e) {
      LOG.debug("No services registered yet under node " + e.getPath());
      return Collections.emptyList();
    }
  }

  public ServiceDiscovery<ResourceDescriptor> getServiceDiscovery() {
    return discovery;
  }

  public void onAvailable(final String name, final String version,
      final ServiceAvailableCallback onAvailable) {
    String serviceName = Version.joinServiceNameAndVersion(name, version);
    try {
      final org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> sc = serviceCaches.get(serviceName);
      // The AtomicBoolean lets only the first change that sees a non-empty list call back. This
      // holds even if a pool thread and the direct call below run at the same time.
      final ServiceCacheListener listener = new ServiceCacheListener() {
        AtomicBoolean called = new AtomicBoolean(false);
        @Override
        public void cacheChanged() {
          List<ServiceInstance<ResourceDescriptor>> instances = sc.getInstances();
          if (instances == null || instances.isEmpty() || called.getAndSet(true)) {
            if (instances == null) {
              LOG.debug("listener for " + name + " not called because instance is null");
            } else if (instances.isEmpty()) {
              LOG.debug("listener for " + name + " not called because instance list is empty");
            } else {
              LOG.debug(
                  "listener for " + name + " not called because it has already been called");
            }
            return;
          }
          // Hands over the first instance in the list. It runs on a callbackPool thread, or on the
          // caller's thread when the direct call below fires it.
          onAvailable.available(instances.get(0));
          // Unregistering stops later cache changes from reaching the listener; the flag above
          // still blocks any call already in flight.
          sc.removeListener(this); // remove this listener
        }

        @Override
        public void stateChanged(CuratorFramework client, ConnectionState newState) {
        }
      };
      // Registering before the direct check means a change that lands between the two still
      // reaches the listener.
      sc.addListener(listener, callbackPool);

      // always call it, in case the service cache listener was never fired
      listener.cacheChanged();
    } catch (ExecutionException e) {
      // Only a failed cache load reaches here; the callback is then never registered and never
      // fires.
      LOG.error(
          "Error while registering or firing a service cache listener. You may not be notified of service changes. Error was: ",
          e);
    }
  }

  public void onServiceAvailabilityChange(@Nullable ServiceAvailableCallback onAvailable,
      @Nullable ServiceUnavailableCallback onUnavailable) {
    // The lock makes sure the scheduler and watcher are created once, even with concurrent
    // callers.
    listenerThreadLock.lock();
    try {
      if (listenerThread == null) {
        LOG.debug("No listener thread yet; starting");
        listenerThread = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder()
            .setNameFormat("service-watcher-%d").build());

        watcher = new ServiceWatcher();
        // The first poll runs at once, then one every five seconds. Runs of a fixed-rate task on
        // the scheduler never overlap.
        listenerThread.scheduleAtFixedRate(watcher, 0, 5, TimeUnit.SECONDS);
      }

      if (onUnavailable != null) {
        watcher.addListener(onUnavailable);
      }
      if (onAvailable != null) {
        // An available callback is replayed at once for every service the watcher already knows;
        // an unavailable callback only hears of later losses.
        watcher.addListener(onAvailable);
      }
    } finally {
      listenerThreadLock.unlock();
    }
  }

  public interface ServiceAvailableCallback {

    void available(ServiceInstance<ResourceDescriptor> serviceInstance);
  }

  public interface ServiceUnavailableCallback {

    void unavailable(String serviceName, String version);
  }

  /**
   * Compares each poll's set of live service names with the previous one and fires callbacks for
   * the differences. listenerLock serializes polls with listener registration, so callbacks run
   * while it is held.
   */
  private class ServiceWatcher implements Runnable {
    Lock listenerLock = new ReentrantLock();
    Set<String> lastKnownServices = new HashSet<>();
    List<ServiceAvailableCallback> availableCallbacks = new ArrayList<>();
    List<ServiceUnavailableCallback> unavailableCallbacks = new ArrayList<>();

    @Override
    public void run() {
      listenerLock.lock();
      try {
        LOG.trace("Polling for new services");
        // Names with no live instances are dropped here, so a service that is registered but empty
        // counts as unavailable.
        Collection<String> currentServiceNames = pruneNonexistent(getServiceNames());
        LOG.trace("Found services: " + currentServiceNames);
        // see if we have any new services
        for (String serviceName : currentServiceNames) {
          if (!lastKnownServices.contains(serviceName)) {
            LOG.debug("found a new service: '" + serviceName + "'. Firing listeners.");
            onServiceAvailable(serviceName);
          }
        }

        // Example: if known is {S1, S2} and current is {S2, S3}, the loop above fired S3,
        // removeAll leaves {S1}, which is reported lost, and the set then becomes {S2, S3}.
        lastKnownServices.removeAll(currentServiceNames);
        // if we had services we didn't see, we lost service coverage
        for (String serviceName : lastKnownServices) {
          LOG.debug("service no longer available: '" + serviceName + "'");
          onServiceUnavailable(serviceName);
        }

        lastKnownServices.clear(); // start over so we get rid of the dead services
        lastKnownServices.addAll(currentServiceNames);
      } catch (KeeperException.NoNodeException e) {
        LOG.debug("No services available yet under '" + e.getPath() + "'");
      } catch (Exception e) {
        // An exception while listing names leaves lastKnownServices unchanged, so the next
        // successful poll compares against the last good set.
        LOG.error(
            "Error while trying to get the currently available services. No alerts will be fired until this error resolves: ",
            e);
      } finally {
        listenerLock.unlock();
      }
    }

    private Collection<String> pruneNonexistent(Collection<String> serviceNames) {
      // Calling getServiceInstances loads and starts a cache for every listed name, so each polled
      // service keeps a cache until shutdown. A name whose lookup fails is left out and may be
      // reported unavailable for that poll.
      Collection<String> coll = new HashSet<>(serviceNames.size());
      for (String serviceName : serviceNames) {
        try {
          Version.ServiceNameAndVersion nameAndVersion = Version.unjoinServiceNameAndVersion(serviceName);
          if (!getServiceInstances(nameAndVersion.getName(), nameAndVersion.getVersion())
              .isEmpty()) {
            coll.add(serviceName);
          }
        } catch (Exception e) {
          LOG.error("Error determining whether there were live instances of service '" + serviceName + "', it may be "
              + "reported as down: ", e);
        }
      }
      return coll;
    }

    private void onServiceAvailable(String serviceName) {
      try {
        Version.ServiceNameAndVersion nameAndVersion = Version.unjoinServiceNameAndVersion(serviceName);
        for (ServiceAvailableCallback availableCallback : availableCallbacks) {
          // notify catches failures per callback, so one failing callback does not stop the rest.
          notify(availableCallback, serviceName, nameAndVersion);
        }
      } catch (IllegalArgumentException e) {
        LOG.error("Service '" + serviceName + "' does not match the 'service::version' convention, so we cannot notify "
            + "listeners");
      }
    }

    private void onServiceUnavailable(String serviceName) {
      try {
        Version.ServiceNameAndVersion nameAndVersion = Version.unjoinServiceNameAndVersion(serviceName);
        for (ServiceUnavailableCallback unavailableCallback : unavailableCallbacks) {
          try {
            // Unavailable callbacks receive the split name and version, not an instance.
            unavailableCallback.unavailable(nameAndVersion.getName(), nameAndVersion.getVersion());
          } catch (Exception e) {
            LOG.error("Error while notifying listener that service '" + serviceName + "' has become unavailable:", e);
          }
        }
      } catch (IllegalArgumentException e) {
        LOG.error("Service '" + serviceName + "' does not match the 'service::version' convention, so we cannot notify "
            + "listeners");
      }
    }

    public void addListener(ServiceUnavailableCallback onUnavailable) {
      listenerLock.lock();
      try {
        unavailableCallbacks.add(onUnavailable);
      } finally {
        listenerLock.unlock();
      }
    }

    public void addListener(ServiceAvailableCallback onAvailable) {
      listenerLock.lock();
      try {
        availableCallbacks.add(onAvailable);
        // trigger any available listener callbacks
        for (String lastKnownService : lastKnownServices) {
          // Every name in lastKnownServices was already split successfully in pruneNonexistent
          // before it was added.
          Version.ServiceNameAndVersion nameAndVersion = Version.unjoinServiceNameAndVersion(lastKnownService);
          notify(onAvailable, lastKnownService, nameAndVersion);
        }
      } finally {
        listenerLock.unlock();
      }
    }

    private void notify(ServiceAvailableCallback onAvailable, String lastKnownService,
        Version.ServiceNameAndVersion nameAndVersion) {
      try {
        // Picks one instance with the shared round-robin strategy and passes on whatever the
        // strategy returns. Any exception from the lookup or the callback is logged, not rethrown.
        onAvailable.available(getServiceInstance(nameAndVersion.getName(), nameAndVersion.getVersion()));
      } catch (Exception e) {
        LOG.error("Error while notifying listener that service '" + lastKnownService + "' has become available:", e);
      }
    }
  }
}
