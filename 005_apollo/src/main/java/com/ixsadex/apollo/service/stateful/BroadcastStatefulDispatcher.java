/*
 * Handles a request by running it on this node and on every other registered instance of the same
 * service, then merging all results into one response. dispatch first checks whether the request
 * was itself forwarded by a peer, and if so runs it only locally. Otherwise it starts the remote
 * calls through dispatchRemotely, dispatches locally, and then waits for the remote futures within
 * a shared five-second budget. combineResponses takes the highest status code through
 * combineStatuses and merges bodies through combineEntities, which folds data in with combine and
 * failures with combineError. Remote calls get a copied HttpContext whose getResponse returns a
 * fresh MockResponse instead of the real response context.
 */
package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.ixsadex.apollo.client.ClientResourceProxy;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.Combinable;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.error.RemoteException;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.StatusHelper;
import com.sun.jersey.api.Responses;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.core.ExtendedUriInfo;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.HttpRequestContext;
import com.sun.jersey.api.core.HttpResponseContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.curator.x.discovery.ServiceInstance;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * A dispatcher that runs the job locally, and then broadcasts the request to all available nodes. The results from all
 * nodes are then combined.
 *
 */
public class BroadcastStatefulDispatcher extends AbstractStatefulDispatcher {

  private static final Logger LOG = LoggerFactory.getLogger(RedirectingStatefulDispatcher.class);

  /**
   * Runs the resource method in this process; it serves the forwarded-request path, the
   * setup-failure fallback and the local half of a broadcast.
   */
  private final RequestDispatcher localDispatcher;
  private final AbstractResourceMethod abstractResourceMethod;
  private final ObjectMapper objectMapper;
  /**
   * Counts requests that arrived already forwarded by a peer and were therefore run only locally.
   */
  private final Meter collectAllRequestMeter;

  public BroadcastStatefulDispatcher(RequestDispatcher localDispatcher, AbstractResourceMethod abstractResourceMethod,
                                     ServiceCache serviceCache, ClientComponent clientComponent,
                                     MetricRegistry metricRegistry, ObjectMapper objectMapper) {
    super(abstractResourceMethod, serviceCache, clientComponent, metricRegistry);

    this.localDispatcher = localDispatcher;
    this.abstractResourceMethod = abstractResourceMethod;
    this.objectMapper = objectMapper;

    // Without a registry, a standalone Meter keeps the mark() calls working while registering
    // nothing.
    if (metricRegistry != null) {
      this.collectAllRequestMeter =
          metricRegistry.meter(MetricRegistry.name(getClass(), "collectAll.request.meter"));
    } else {
      this.collectAllRequestMeter = new Meter();
    }
  }

  /**
   * The local dispatcher writes its result onto the context's response, which is read back here;
   * the same real context later receives the combined response.
   */
  protected Response dispatchLocally(Object resource, HttpContext context) {
    localDispatcher.dispatch(resource, context);
    return context.getResponse().getResponse();
  }

  /**
   * Returns one entry per instance other than this node, pairing each started call with that
   * instance's URI spec; the list is empty when this node is the only instance.
   */
  protected List<RemoteCall> dispatchRemotely(Object resource, HttpContext context, Collection<ServiceInstance<ResourceDescriptor>> allServiceInstances) throws Exception {
    String localResourceURI = ((CuratorRegisteredResource)resource).getUri();

    List<RemoteCall> futures = new ArrayList<>(allServiceInstances.size());
    for (ServiceInstance<ResourceDescriptor> serviceInstance : allServiceInstances){
      // An instance whose URI spec equals this resource's URI is this node, and it is served by
      // dispatchLocally instead of a remote call.
      if (serviceInstance.buildUriSpec().equals(localResourceURI)) continue; // skip local
      // Each remote call gets its own copied context, so property changes made by one call do not
      // reach the others or the original request.
      HttpContext fakeRemoteContext = mockHttpContext(context);
      futures.add(new RemoteCall(dispatchRemotely(fakeRemoteContext, getServiceName(), Optional.of(serviceInstance)),
        serviceInstance.buildUriSpec()));
    }
    return futures;
  }

  @Override
  public void dispatch(Object resource, HttpContext context) {
    // A request carrying the remote-dispatch header with value true came from another node's
    // broadcast; running it only locally keeps it from being broadcast a second time.
    if ("true".equals(context.getRequest().getHeaderValue("fusion-remote-dispatch"))) {
      LOG.trace("Got a collectAll that was sent from someone else. Just dispatching locally");
      this.collectAllRequestMeter.mark();
      localDispatcher.dispatch(resource, context);
      return;
    }

    List<RemoteCall> futures;
    List<RemoteResponse> remoteResponses;
    // Failures while looking up instances or starting calls occur before any local dispatch, so
    // the request is simply run locally and nothing is combined.
    try {
      Collection<ServiceInstance<ResourceDescriptor>> allServiceInstances = getAllServiceInstancesForJob(getServiceName());
      futures = dispatchRemotely(resource, context, allServiceInstances);
      remoteResponses = new ArrayList<>(futures.size());
    } catch (Exception e) {
      LOG.warn("Encountered an error setting up broadcast dispatcher, falling back to local", e);
      localDispatcher.dispatch(resource, context);
      return;
    }

    // Local work runs only after every remote call has been started, so remote and local
    // processing overlap.
    Response localResponse = dispatchLocally(resource, context);

    // At this point, the local dispatch has finished.  Now we're going to wait for the remote responses, and mash
    // everything together.
    long start = System.currentTimeMillis();
    // The five-second budget is shared by all calls and measured from start, not granted per call:
    // if the first call takes 3 s, the second may wait at most 2 s.
    long timeout = TimeUnit.SECONDS.toMillis(5L);
    for (RemoteCall remoteCall : futures) {
      try {
        // wait at least 1ms for each remote call, even once the overall timeout has elapsed
        long remainingTimeout = timeout - (System.currentTimeMillis() - start);
        if (remainingTimeout <= 0) {
          remainingTimeout = 1L;
        }
        remoteResponses.add(new RemoteResponse(remoteCall.url, remoteCall.future.get(remainingTimeout, TimeUnit.MILLISECONDS)));
      }
      catch (TimeoutException e) {
        // A timed-out call is cancelled with interruption and still recorded, and RemoteResponse
        // maps a TimeoutException to 503.
        LOG.warn("Timed out waiting for a response from " + remoteCall.url + ". Excluding it.");
        remoteCall.future.cancel(true);
        remoteResponses.add(new RemoteResponse(remoteCall.url, e));
      } catch (ExecutionException e) {
        LOG.warn("Error receiving result from " + remoteCall.url + ". It's result will be excluded. Error was: " + e.getMessage(), e);
        // Unwrapping the cause lets a RESTError raised by the remote call keep its own HTTP status
        // in RemoteResponse instead of becoming 500.
        remoteResponses.add(new RemoteResponse(remoteCall.url, e.getCause() != null ? e.getCause() : e));
      } catch (InterruptedException e) {
        // The thread's interrupt flag is restored here, so the remaining calls are excluded at once
        // and callers see the interruption.
        Thread.currentThread().interrupt();
        LOG.warn("Interrupted while waiting for a response from " + remoteCall.url + ". Excluding it.");
        remoteResponses.add(new RemoteResponse(remoteCall.url, e));
      }
    }

    // This is the combination response
    Response response = combineResponses(localResponse, remoteResponses);
    LOG.trace(" Combined response from {} servers: {}", remoteResponses.size(), remoteResponses);
    // The combined response replaces whatever the local dispatch had set on the real context.
    context.getResponse().setResponse(response);
  }

  /**
   * With no peers the local response is returned as is. Otherwise the status is the highest of all
   * codes, headers come from the local response, and the body is the merged entity; e.g. local 200
   * with remotes 200 and 503 gives 503.
   */
  private Response combineResponses(Response localResponse, List<RemoteResponse> remoteResponses) {
    if (remoteResponses.isEmpty()) { // fast path
      return localResponse;
    }

    // collect the status codes of all responses
    List<Integer> statuses = new ArrayList<>(remoteResponses.size()+1);
    statuses.add(localResponse.getStatus());
    for (RemoteResponse response : remoteResponses){
      // A null entry is counted as a 500 status.
      if (response == null) {
        statuses.add(500);
        continue;
      }

      statuses.add(response.getStatus());
    }
    LOG.debug(" - status codes were "+ statuses);

    Response.StatusType statusType = combineStatuses(statuses);

    // mash together anything that has content
    Response.ResponseBuilder builder = Response.fromResponse(localResponse);
    Object combinedEntity = combineEntities(localResponse, remoteResponses);

    // build the response
    if (combinedEntity == null) {
      // When nothing was merged, only the status differs from the local response, since
      // fromResponse copies the rest.
      return builder.status(statusType).build();
    }
    return builder.entity(combinedEntity).status(statusType).build();
  }

  /**
   * A RESTError is serialized to JSON with its own message text as the fallback; any other error
   * is prefixed with the given message, and the result always has status 500.
   */
  private Response errorResponse(String message, Throwable e) {
    String errorMessage;
    if (e instanceof RESTError) {
      try {
        errorMessage = objectMapper.writeValueAsString(e);
      } catch (IOException e1) {
        errorMessage = ((RESTError) e).getErrorMessage() + ":" + e.getMessage();
      }
    } else {
      errorMessage = message + " " + e.getMessage();
    }
    return Responses.clientError().status(500).entity(errorMessage).build();
  }

  /**
   * @return the status with the highest code among those provided, so that 5xx wins over 4xx, 4xx over 3xx and
   * 3xx over 2xx.
   * @param s a list of status codes from responses of a broadcast request.
   */
  @VisibleForTesting
  protected Response.StatusType combineStatuses(java.util.List<Integer> s) {
    // The reversed comparator makes first() return the largest code, and duplicates collapse; e.g.
    // [200, 404, 200] becomes {404, 200}, giving 404. The list must not be empty, because first()
    // throws on an empty set; combineResponses always adds the local status, so it never is.
    SortedSet<Integer> statuses = Sets.newTreeSet(new Comparator<Integer>() {
      @Override
      public int compare(Integer o1, Integer o2) {
        return o2.compareTo(o1); // reverse the order
      }
    });
    statuses.addAll(s);

    return StatusHelper.fromStatusCode(statuses.first());
  }

  /**
   * Combines the entity of the local response with the entities of the remote responses, using {@link #combine}.
   * Errors are folded in through {@link Combinable#combineError} where the combined entity supports it.
   *
   * @param localResponse the response of the local dispatch
   * @param remoteResponses the responses of the remote dispatches
   * @return the combined entity, <code>null</code> if there was nothing to combine.
   */
  @VisibleForTesting
  @SuppressWarnings("unchecked")
  protected Object combineEntities(Response localResponse, Iterable<RemoteResponse> remoteResponses) {
    // Each remote body is deserialized into the resource method's declared generic return type, so
    // it matches what the local method returns and can be merged with it.
    GenericType responseGenericType = new GenericType(abstractResourceMethod.getGenericReturnType());

    Object prev = null;
    List<Throwable> unhandledErrors = new ArrayList<>();
    // A Throwable returned locally is queued as an error rather than merged, leaving prev null
    // until some data arrives.
    if (localResponse.getEntity() instanceof Throwable) {
      unhandledErrors.add((Throwable) localResponse.getEntity());
    } else {
      prev = localResponse.getEntity();
    }

    for (RemoteResponse response : remoteResponses) {
      if (response.getRemoteException() != null) {
        prev = combineError(prev, unhandledErrors, response.getUrl(), response.getRemoteException());
      } else {
        // A 204 response has no body to deserialize, so it adds nothing to the merge.
        if (Response.Status.NO_CONTENT.getStatusCode() == response.getStatus())
          continue;

        try {
          Object entity = ClientResourceProxy.getDeserializedEntity(responseGenericType, response.getClientResponse());
          if (entity != null) {
            prev = combine(prev, entity);
          }
        } catch (RESTError restError) {
          prev = combineError(prev, unhandledErrors, response.getUrl(), restError);
        } catch (IOException e) {
          prev = combineError(prev, unhandledErrors, response.getUrl(), e);
        } catch (Exception e) {
          LOG.error("Error while extracting response from " + response.getUrl() + ": ", e);
          prev = combineError(prev, unhandledErrors, response.getUrl(), e);
        }
      }
    }

    // Errors queued while no Combinable was available are attached at the end if the final result
    // is Combinable; otherwise they are not part of the returned entity and only the status
    // reflects them.
    if (prev instanceof Combinable && !unhandledErrors.isEmpty()) {
      for (Throwable unhandledError : unhandledErrors) {
        prev = ((Combinable)prev).combineError(unhandledError);
      }
      unhandledErrors.clear();
    }

    return prev;
  }

  /**
   * An error that is already a RemoteException is passed through as is, so it is never wrapped
   * twice.
   */
  private RemoteException toRemoteException(String url, Throwable exception) {
    if (exception instanceof RemoteException) {
      return (RemoteException) exception;
    }
    return new RemoteException(url, exception);
  }

  /**
   * True for 4xx and 5xx codes only.
   */
  private boolean isError(int status) {
    Response.Status.Family family = StatusHelper.getFamily(status);
    return family.equals(Response.Status.Family.SERVER_ERROR) || family.equals(Response.Status.Family.CLIENT_ERROR);
  }

  /**
   * With no entity yet, the error is queued wrapped with its URL, and null is returned. With a
   * Combinable prev, queued errors are flushed into it first, in arrival order, and then this
   * error is added, wrapped with its URL. Any other prev is returned unchanged, and the error is
   * queued without wrapping.
   */
  private Object combineError(Object prev, List<Throwable> unhandledErrors, String url, Throwable error) {
    if (prev == null) {
      unhandledErrors.add(toRemoteException(url, error));
      return null;
    }

    if (prev instanceof Combinable) {
      if (unhandledErrors != null && !unhandledErrors.isEmpty()) {
        for (Throwable unhandledError : unhandledErrors) {
          prev = ((Combinable)prev).combineError(unhandledError);
        }
        unhandledErrors.clear();
      }
      if (error instanceof RemoteException) {
        return ((Combinable)prev).combineError(error);
      }
      return ((Combinable)prev).combineError(new RemoteException(url, error));
    } else {
      unhandledErrors.add(error);
      return prev;
    }
  }

  @VisibleForTesting
  protected Object combine(Object prev, Object entity) {
    if (prev == null) {
      if (entity == null) {
        return null;
      } else if (entity instanceof Combinable) {
        return entity;
      } else if (entity instanceof List) {
        // it's immutable in several implementations
        return new ArrayList<>((List)entity);
      } else if (entity instanceof Set) {
        return new HashSet<>((Set)entity);
      } else if (entity instanceof Map) {
        return new HashMap<>((Map)entity);
      } else if (entity instanceof java.util.Collection) {
        @SuppressWarnings("unchecked")
        List<Object> list = new ArrayList<>();
        list.addAll((java.util.Collection)entity);
        return list;
      } else if (entity instanceof java.lang.Iterable) {
        // can't check at all for effective mutability here, so we'll assume that it is
        return entity;
      } else {
        // just build a list
        @SuppressWarnings("unchecked")
        List<Object> list = new ArrayList<>();
        list.add(entity);
        return list;
      }
    } else {
      // A null entity leaves the accumulated value unchanged.
      if (entity == null)
        return prev;

      if (prev instanceof Combinable) {
        return ((Combinable)prev).combine(entity);
      } else if (prev instanceof java.util.Collection) {
        if (entity instanceof java.util.Collection) {
          try {
            ((java.util.Collection)prev).addAll((java.util.Collection)entity);
          } catch (UnsupportedOperationException e){ // immutable
            if (prev instanceof Set) {
              prev = new HashSet((Collection) prev);
            } else {
              prev = new ArrayList((java.util.Collection)prev);
            }
            ((java.util.Collection) prev).addAll((java.util.Collection) entity);
          }
          return prev;
        } else {
          ((java.util.Collection) prev).add(entity);
          return prev;
        }
      } else if (prev instanceof Map && entity instanceof Map) {
        ((Map)prev).putAll((Map) entity);
        return prev;
      } else if (prev instanceof java.lang.Iterable) {
        if (entity instanceof java.lang.Iterable) {
          // Iterables.concat returns a lazy view, so the source iterables are read only when the
          // result is iterated.
          return Iterables.concat((Iterable) prev, (Iterable) entity);
        } else {
          return Iterables.concat((Iterable) prev, Collections.singleton(entity));
        }
      } else {
        // Reached only when a plain non-collection prev is passed in directly; the two values
        // become a two-element list.
        List<Object> list = new ArrayList<>();
        list.add(prev);
        list.add(entity);
        return list;
      }
    }
  }

  /**
   * URI info, request and tracing are taken from the original context, and properties are copied
   * once into this context's own map. Each getResponse call returns a new MockResponse, so nothing
   * set on one is visible through a later call.
   */
  private HttpContext mockHttpContext(final HttpContext context) {
    return new HttpContext() {
      Map<String, Object> properties = new HashMap<>(context.getProperties());

      @Override
      public ExtendedUriInfo getUriInfo() {
        return context.getUriInfo();
      }

      @Override
      public HttpRequestContext getRequest() {
        return context.getRequest();
      }

      @Override
      public HttpResponseContext getResponse() {
        return new MockResponse();
      }

      @Override
      public Map<String, Object> getProperties() {
        return properties;
      }

      @Override
      public boolean isTracingEnabled() {
        return context.isTracingEnabled();
      }

      // Trace messages go to this class's logger and not to the original context.
      public void trace(String message) {
        LOG.trace("HTTP: " + message);
      }
    };
  }

  /**
   * An in-memory HttpResponseContext that starts as an empty 204 response, is never reported as
   * committed, and buffers any written output in memory.
   */
  private static class MockResponse implements HttpResponseContext {

    private static final Annotation[] EMPTY_ANNOTATIONS = new Annotation[0];

    Response response = Responses.noContent().build();
    Throwable mappedThrowable = null;
    private Response.StatusType statusType = Response.Status.NO_CONTENT;
    private Object entity;
    private Annotation[] annotations = EMPTY_ANNOTATIONS;
    private MultivaluedMap<String, Object> headers;
    private ByteArrayOutputStream outputStream;

    @Override
    public Response getResponse() {
      return response;
    }

    @Override
    public void setResponse(Response r) {
      // Reset the stream first
      outputStream = null;

      // A null response is replaced by an empty 204, so status, headers and entity always come
      // from an actual Response.
      r = (r != null) ? r : Response.noContent().build();
      this.response = r;
      this.mappedThrowable = null;
      setStatus(r.getStatus());
      headers = r.getMetadata();
      setEntity(r.getEntity());
    }

    public boolean isResponseSet() {
      return response != null;
    }

    public Throwable getMappedThrowable() {
      return mappedThrowable;
    }

    public Response.StatusType getStatusType() {
      return statusType;
    }

    public void setStatusType(Response.StatusType statusType) {
      this.statusType = statusType;
    }

    @Override
    public int getStatus() {
      return statusType.getStatusCode();
    }

    public void setStatus(int status) {
      statusType = StatusHelper.fromStatusCode(status);
    }

    @Override
    public Object getEntity() {
      return entity;
    }

    @Override
    public Type getEntityType() {
      return null;
    }

    public Object getOriginalEntity() {
      return null;
    }

    public void setEntity(Object entity) {
      this.entity = entity;
    }

    public Annotation[] getAnnotations() {
      return annotations;
    }

    public void setAnnotations(Annotation[] annotations) {
      this.annotations = annotations;
    }

    @Override
    public MultivaluedMap<String, Object> getHttpHeaders() {
      return headers;
    }

    /**
     * The Content-Type header may hold a MediaType object or text, which is parsed with
     * MediaType.valueOf; the method returns null when the header is absent.
     */
    public MediaType getMediaType() {
      Object mediaTypeHeader = getHttpHeaders().getFirst("Content-Type");

      if (mediaTypeHeader instanceof MediaType) {
        return (MediaType)mediaTypeHeader;
      } else if (mediaTypeHeader != null) {
        return MediaType.valueOf(mediaTypeHeader.toString());
      } else {
        return null;
      }
    }

    public OutputStream getOutputStream() throws IOException {
      // The buffer is created on first use and discarded by setResponse.
      if (outputStream == null) outputStream = new ByteArrayOutputStream();
      return outputStream;
    }

    public boolean isCommitted() {
      return false;
    }
  }

  /**
   * Pairs an in-flight remote call with the URI spec of its instance, which is used for logging
   * and to attribute results and errors.
   */
  private static class RemoteCall {
    final Future<ClientResponse> future;
    final String url;

    private RemoteCall(Future<ClientResponse> future, String url) {
      this.future = future;
      this.url = url;
    }
  }

  /**
   * Holds either a ClientResponse or the error that replaced it, with the other left null, plus a
   * status code taken from whichever one is set.
   */
  private class RemoteResponse {
    private final ClientResponse clientResponse;
    private final Throwable remoteException;
    private final String url;
    private final int status;

    private RemoteResponse(String url, ClientResponse clientResponse) {
      this.clientResponse = clientResponse;
      this.url = url;
      this.remoteException = null;
      this.status = clientResponse.getStatus();
    }

    private RemoteResponse(String url, Throwable remoteException) {
      this.remoteException = remoteException;
      this.url = url;
      this.clientResponse = null;
      // Timeouts count as 503 and a RESTError keeps its own status, e.g. a remote 404 error
      // contributes 404 to combineStatuses; every other error counts as 500.
      if (remoteException instanceof TimeoutException) {
        this.status = Response.Status.SERVICE_UNAVAILABLE.getStatusCode();
      }
      else if (remoteException instanceof RESTError) {
        this.status = ((RESTError)remoteException).getHttpStatus();
      }
      else {
        this.status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
      }
    }

    public ClientResponse getClientResponse() {
      return clientResponse;
    }

    public Throwable getRemoteException() {
      return remoteException;
    }

    public int getStatus() {
      return status;
    }

    public String getUrl() {
      return url;
    }
  }
}
