package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.common.collect.Queues;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.common.JerseyClientFactory;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.startup.WhenReady;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PreDestroy;

import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Static resource client components against other Apollo services.
 */
@Singleton
public class ClientComponent {

	private static final Logger log = LoggerFactory.getLogger(ClientComponent.class);

	private final Client client;

	private Lock listenerLock = new ReentrantLock();
	private volatile ClientResourceFactory factory;
	private Queue<Listener> listeners = Queues.newConcurrentLinkedQueue();
  private final MetricRegistry metricRegistry;

	@Inject
	public ClientComponent(MetricRegistry metricRegistry, ObjectMapper objectMapper) throws Exception {
		Client client = JerseyClientFactory.create(metricRegistry, objectMapper);

    this.metricRegistry = metricRegistry;
		this.client = client;
	}

	@WhenReady
	public void initializeFactory(CuratorComponent curator) {
    // The lock is held while queued listeners are handed over, so onResourceAvailable cannot queue
    // a listener after the loop has run and before factory is set.
    listenerLock.lock();
    try {
      factory = new ClientResourceFactory(curator.get(), curator.get().getNamespace(), "/services", new RoundRobinStrategy(), client);
      for (Listener listener : listeners) {
        factory.addListener(listener.clz, listener.callback);
      }

      // Queued listeners are registered only once; the queue stays empty from here on, because new
      // listeners go straight to the factory.
      listeners.clear();
    } finally {
      listenerLock.unlock();
    }
	}

	/**
	 * Get the first available client resource for the service represented by the given resource class.
	 * Optional.absent will be returned if the resource is not (yet) available.
	 */
	public <T> Optional<T> getResourceClient(Class<T> clazz) {
		// Delegates with DEFAULT_OUTBOUND_HEADERS, so calls marked only by class carry the
		// audit-origin header.
		return getResourceClient(clazz,DEFAULT_OUTBOUND_HEADERS);
	}

	/**
	 * Get all client resources for the service represented by the given resource class.
	 * Optional.absent will be returned if the resource is not (yet) available.
	 * Returned list may be larger than 1 if there are multiple instances of a given service
	 */
	public <T> Optional<List<T>> getAllResourceClients(Class<T> clazz) {
		// factory stays null until initializeFactory runs, so callers that come early get absent
		// instead of an exception.
		if (factory==null)
			return Optional.absent();
		return Optional.of(factory.newResources(clazz, DEFAULT_OUTBOUND_HEADERS));
	}

	/**
	 * Get the first available client resource for the service represented by the given resource class.
	 * The given headers will be added to the client call.
	 * Optional.absent() will be returned if the resource is not (yet) available.
	 */
	public <T> Optional<T> getResourceClient(Class<T> clazz, OutBoundHeaders outBoundHeaders) {
		if (factory==null)
			return Optional.absent();
		return Optional.of(factory.newResource(clazz, outBoundHeaders));
	}

	/**
	 * Get the first available proxy client resource for the service represented by the given resource class name.
	 * Optional.absent will be returned if the service is not (yet) available.
	 */
	public <T> Optional<T> getResourceClient(String className) throws RESTError {
		return getResourceClient(className,DEFAULT_OUTBOUND_HEADERS);
	}

	/**
	 * Get the all client resources for the service represented by the given resource class name.
	 * An empty list will be returned if the service is not (yet) available.
	 * Result may contain list greater than one if there are multiple instances of the same service available
	 */
	public <T> List<T> getAllResourceClients(String className) throws RESTError {
		// Returns an empty list before the factory exists, even when className would not resolve;
		// the class lookup and its error happen only after initialization.
		if (factory==null)
			return Collections.emptyList();
		Class<T> clazz;
		try {
			// An unknown class name, or any loading failure, becomes an INTERNAL_SERVER_ERROR
			// RESTError rather than a checked exception.
			clazz = (Class<T>) Class.forName(className);
		} catch (Exception ex) {
			throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, ex);
		}
		return factory.newResources(clazz,DEFAULT_OUTBOUND_HEADERS);
	}


	/**
	 * Get the first available client resource for the service represented by the given resource class name.
	 * The given headers will be added to the client call.
	 * Optional.absent will be returned if the service is not (yet) available.
	 */
	public <T> Optional<T> getResourceClient(String className, OutBoundHeaders outBoundHeaders) throws RESTError {
		// The class name is resolved before the factory check, so a bad name fails even while the
		// factory is still null.
		Class<T> clazz;
		try {
			clazz = (Class<T>) Class.forName(className);
		} catch (Exception ex) {
			throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, ex);
		}
		return getResourceClient(clazz, outBoundHeaders);
	}

	/**
	 * Add a callback to be invoked when and if the service represented by the given resource is available,
	 * now or at some point in the future.
	 */
	public <T> void onResourceAvailable(Class<T> clazz, ClientResourceFactory.ResourceAvailableCallback<T> callback) {
		// This is double-checked: the fast path skips the lock once the factory exists, and the
		// second check under the lock decides between queueing and registering directly.
		if (factory==null){
			listenerLock.lock();
			try {
				if (factory==null)
					listeners.add(new Listener(clazz,callback));
				else
					factory.addListener(clazz, callback);
			}
			finally {
				listenerLock.unlock();
			}
		}
		else
			factory.addListener(clazz, callback);
	}

	public Client getJerseyClient() {
		return client;
	}

	public MetricRegistry getMetricRegistry() {
		return metricRegistry;
	}

  @PreDestroy
  public void shutdown() throws Exception {
		// The factory is closed before the Jersey client is destroyed, since the factory was built
		// on that client. If shutdown happens before initialization, only the client is destroyed.
		if (factory!=null)
			factory.close();
    client.destroy();
  }

	/**
	 * Shared by every default-header call; mutating it would change the headers on all those
	 * requests.
	 */
	private static final OutBoundHeaders DEFAULT_OUTBOUND_HEADERS = new OutBoundHeaders();

	static {
		DEFAULT_OUTBOUND_HEADERS.add("fusion-audit-origin","internal");
	}

	/**
	 * Holds a registration made before the factory exists, until initializeFactory replays it.
	 */
	private static class Listener {
		Class clz;
		ClientResourceFactory.ResourceAvailableCallback callback;

		private Listener(Class clz, ClientResourceFactory.ResourceAvailableCallback callback) {
			this.clz = clz;
			this.callback = callback;
		}
	}
}
