package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.resources.AbstractProxyResource;
import com.ixsadex.apollo.rest.Stateful;
import com.sun.jersey.api.client.AsyncWebResource;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.core.ExtendedUriInfo;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;

import org.apache.curator.x.discovery.ServiceInstance;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Base class that has utility methods for making proxy dispatchers for {@link Stateful}
 * resources.
 */
public abstract class AbstractStatefulDispatcher implements RequestDispatcher {
  private static final Logger LOG = LoggerFactory.getLogger(RedirectingStatefulDispatcher.class);
  public static final String REMOTE_DISPATCH_HEADER = "fusion-remote-dispatch";

  private final AbstractResourceMethod abstractResourceMethod;
  private final ServiceCache serviceCache;
  protected final ClientComponent clientComponent;

  private final Timer remoteDispatchTimer;
  private final Stateful statefulAnnot;
  private final String serviceName;

  public AbstractStatefulDispatcher(AbstractResourceMethod abstractResourceMethod,
                                    ServiceCache serviceCache,
                                    ClientComponent clientComponent,
                                    MetricRegistry metricRegistry)
  {
    this.abstractResourceMethod = abstractResourceMethod;
    this.serviceCache = serviceCache;
    this.clientComponent = clientComponent;

    // Without a registry a standalone Timer is used, so timing still works but is never reported.
    if (metricRegistry != null) {
      this.remoteDispatchTimer = metricRegistry.timer(MetricRegistry.name(getClass(), "remote.dispatch.timer"));
    } else {
      this.remoteDispatchTimer = new Timer();
    }

    Method method = abstractResourceMethod.getMethod();
    Stateful stateful = method.getAnnotation(Stateful.class);
    // Construction fails fast, so a dispatcher is never built for a method without @Stateful.
    if (stateful == null) {
      throw new IllegalArgumentException("This dispatcher can only be used with @Stateful resources");
    }
    this.statefulAnnot = stateful;

    final ServiceName serviceName = (ServiceName)abstractResourceMethod.getDeclaringResource()
        .getAnnotation(ServiceName.class);
    // The declaring resource class must carry @ServiceName; its value is the default job type and
    // the service name used for lookups.
    if (serviceName == null) {
      throw new IllegalArgumentException("This dispatcher can only be used with @ServiceName resources");
    }
    this.serviceName = serviceName.value();
  }

  public String getServiceName() {
    return this.serviceName;
  }
  public Stateful getStatefulAnnotation() {
    return statefulAnnot;
  }

  /**
   * Method to get the path segment for getting the job ID. If {@link Stateful#param()} is empty
   * and the method has a single parameter carrying a single {@link PathParam} annotation, the value
   * of that annotation is used. Otherwise, it uses the segment from {@link Stateful#param()} directly.
   *
   * @return A String with the path segment for getting the job ID.
   */
  @VisibleForTesting
  protected String getPath(Method method, Stateful stateful) {
    String path;
    // An explicit Stateful#param always wins. The @PathParam fallback is used only when the method has
    // exactly one parameter and that parameter carries exactly one annotation.
    if (stateful.param().isEmpty()) {
      if (method.getParameterTypes().length == 1) {
        if (method.getParameterAnnotations()[0].length == 1) {
          Optional<PathParam> p = getPathParam(method.getParameterAnnotations()[0]);
          if (p.isPresent()) {
            path = p.get().value();
          } else {
            path = stateful.param();
          }
        } else {
          path = stateful.param();
        }
      } else {
        path = stateful.param();
      }
    } else {
      path = stateful.param();
    }
    // Every branch that skips the @PathParam fallback falls back to the empty param and fails here, so
    // a misconfigured resource is rejected when the job ID is looked up.
    if (path.isEmpty()) {
      throw new IllegalArgumentException("Stateful#param must be a non-empty String");
    }
    return path;
  }

  @VisibleForTesting
  protected Optional<PathParam> getPathParam(Annotation[] annotations) {
    for (Annotation annotation: annotations) {
      if (annotation instanceof PathParam) {
        return Optional.of((PathParam)annotation);
      }
    }
    return Optional.absent();
  }

  /**
   * Method to get the Job type from the {@link Stateful} annotation. If {@link Stateful#type()}
   * is the empty string, return the service name from {@link ServiceName}. Otherwise, just
   * return the value from the {@link Stateful} annotation.
   *
   * @return A String with the Job type.
   */
  @VisibleForTesting
  protected String getJobType() {
    final String jobType;
    // An empty type falls back to the service name, so resources without an explicit type are
    // grouped by their service.
    if (statefulAnnot.type().isEmpty()) {
      jobType = serviceName;
    } else {
      jobType = statefulAnnot.type();
    }
    return jobType;
  }

  /**
   * Method to get the job ID from the request. If {@link Stateful#redirectAll()}
   * is true, then we just use the job ID "_redirect", since the job ID isn't
   * meaningful. Otherwise, we get the job ID from the path segment.
   *
   * @param uriInfo A ExtendedUriInfo object with URI info for the current request.
   * @return A String representing the job ID.
   */
  @VisibleForTesting
  protected String getJobIdFromURL(ExtendedUriInfo uriInfo) {
    // With redirectAll every request shares the fixed ID "_redirect", so the path is never
    // examined and getPath cannot throw here.
    if (statefulAnnot.redirectAll()) {
      return "_redirect";
    }
    Method method = abstractResourceMethod.getMethod();
    final String path = getPath(method, statefulAnnot);
    List<PathSegment> pathSegments = uriInfo.getPathSegments(path);
    if (pathSegments != null && pathSegments.size() > 0) {
      // Only the first matching segment is used as the job ID; any deeper segments are ignored.
      String jobId = pathSegments.get(0).getPath();
      return jobId;
    }
    // This is also reached when the parameter name does not appear in the matched path.
    throw new IllegalArgumentException("Annotated resource method must have path segment matching the Stateful#param");
  }

  /**
   * Method to get a URI that relativizes {@code requestUri} relative to {@code baseUri}
   * and then resolves it relative to {@code serviceUri}. This is used to build a URI
   * for the remote service to dispatch the request to when forwarding a request to a Job.
   *
   * @param baseUri A URI for the proxying service's base.
   * @param requestUri A URI for the request URL.
   * @param serviceUri A URI for the remote service.
   * @return A URI for the remote service for the current request URI.
   */
  protected URI relativizeJobUri(URI baseUri, URI requestUri, URI serviceUri) {
    // If requestUri does not start with baseUri, relativize returns requestUri unchanged and the
    // later resolve keeps its own host.
    URI relativeUri = baseUri.relativize(requestUri);
    URI serviceBaseUri = serviceUri.resolve("./");
    return serviceBaseUri.resolve(relativeUri);
  }

  /**
   * Method to get a ServiceInstance for the specified {@code serviceName} whose
   * {@link ServiceInstance#buildUriSpec()} equals parameter {@code jobResourceUri}.
   *
   * @param serviceName A String with the service name.
   * @param jobResourceUri A String with the {@link ServiceInstance#buildUriSpec()} for the desired
   *                       remote service.
   * @return An Optional with a ServiceInstance for the remote Service, if found.
   */
  protected Optional<ServiceInstance<ResourceDescriptor>> getServiceInstanceForJob(String serviceName,
                                                                                   String jobResourceUri) {
    List<ServiceInstance<ResourceDescriptor>> serviceInstances;
    try {
      // Any lookup failure is treated the same as no matching instance, so callers cannot tell a
      // discovery error from a missing job.
      serviceInstances = serviceCache.getServiceInstances(serviceName, "v1");
    } catch (Exception e) {
      return Optional.absent();
    }
    for (ServiceInstance<ResourceDescriptor> serviceInstance: serviceInstances) {
      // Matching is by exact string equality of the URI spec, so a trailing slash or a different
      // host form will not match.
      if (serviceInstance.buildUriSpec().equals(jobResourceUri)) {
        return Optional.of(serviceInstance);
      }
    }
    return Optional.absent();
  }

  /**
   * Method to get all the service instances for a given service name.
   *
   * @param serviceName the name of the service to retrieve instances for
   * @return a collection of service instances
   * @throws Exception if the service instances cannot be retrieved
   */
  protected Collection<ServiceInstance<ResourceDescriptor>> getAllServiceInstancesForJob(String serviceName)
      throws Exception
  {
    return serviceCache.getServiceInstances(serviceName, "v1");
  }

  /**
   * Method to get the {@link ResourceMethodDescriptor} for a given method name from a {@link ServiceInstance}.
   *
   * @param methodName A String with the name of the requested method.
   * @param serviceInstance A ServiceInstance for which we want the {@link ResourceMethodDescriptor}.
   * @return An Optional with the ResourceMethodDescriptor, if it can be found in the ServiceInstance.
   */
  protected Optional<ResourceMethodDescriptor> getResourceMethodDescriptor(String methodName,
                                                                           ServiceInstance<ResourceDescriptor> serviceInstance) {
    for (ResourceMethodDescriptor method: serviceInstance.getPayload().methods) {
      // Only the first descriptor with this method name is used; overloaded methods that share a
      // name are not told apart.
      if (methodName.equals(method.name)) {
        return Optional.of(method);
      }
    }
    return Optional.absent();
  }

  /**
   * Method to proxy a request to a remote service.
   *
   * @param context Context with information about the current request.
   * @param serviceName A String with the service name of the remote Service.
   * @param theServiceInstance Optional with a {@link ServiceInstance} for the remote service.
   * @return A Future with the response from the remote call.
   * @throws URISyntaxException if the remote service URI is malformed
   */
  protected Future<ClientResponse> dispatchRemotely(HttpContext context,
                                                    String serviceName,
                                                    Optional<ServiceInstance<ResourceDescriptor>> theServiceInstance)
      throws URISyntaxException
  {
    // The timer spans only building and sending the async request; it stops before the remote call
    // completes, so it measures dispatch overhead, not remote latency.
    try (Timer.Context timerContext = remoteDispatchTimer.time()) {
      String methodName = abstractResourceMethod.getMethod().getName();
      final Optional<ResourceMethodDescriptor> method = getResourceMethodDescriptor(methodName,
          theServiceInstance.get());
      if (method.isPresent()) {
        URI baseUri = context.getUriInfo().getBaseUri();
        URI requestUri = context.getUriInfo().getRequestUri();
        URI serviceUri = new URI(theServiceInstance.get().buildUriSpec());
        URI finalUri = relativizeJobUri(baseUri, requestUri, serviceUri);

        AsyncWebResource webResource = clientComponent.getJerseyClient()
            .asyncResource(finalUri);
        webResource = webResource
            .queryParams(context.getRequest().getQueryParameters());
        AsyncWebResource.Builder builder = addHeaders(context.getRequest().getRequestHeaders(), webResource);
        if (method.get().hasEntity) {
          LOG.trace("Do remote dispatch to {}", finalUri);
          // The body is read fully as bytes and forwarded unchanged, so the proxy never needs to
          // know its content type.
          return builder.method(context.getRequest().getMethod(),
              ClientResponse.class, context.getRequest().getEntity(byte[].class));
        } else {
          LOG.trace("Do remote dispatch to {}", finalUri);
          return builder.method(context.getRequest().getMethod(),
              ClientResponse.class);
        }
      } else {
        throw new IllegalStateException("Could not load JAX-RS method " +
            methodName + " from ServiceInstance for " + "service " + serviceName);
      }
    }
  }

  /**
   * Method to transform a Future<ClientResponse> from an asynchronous proxy request
   * into a Future<Response>.
   *
   * @param future The Future<ClientResponse> that we want to transform.
   * @return A Future<Response> with the transformed response.
   */
  protected Future<Response> toResponseFuture(Future<ClientResponse> future) {
    // lazyTransform applies the conversion on every get() call and does not cache it, so each
    // get() builds a fresh Response.
    return Futures.lazyTransform(future, new Function<ClientResponse, Response>() {
      @Nullable
      @Override
      public Response apply(@Nullable ClientResponse input) {
        return AbstractProxyResource.clientResponseToResponse(input);
      }
    });
  }

  /**
   * Method to add headers from the original request to the request we will send to
   * the remote service.
   *
   * @param headers The headers from the original request.
   * @param webResource The WebResource for the request we will send to the remote service
   * @return A Builder object with headers added for the remote request.
   */
  protected AsyncWebResource.Builder addHeaders(MultivaluedMap<String, String> headers, AsyncWebResource webResource) {
    AsyncWebResource.Builder builder = webResource.getRequestBuilder();
    for (String headerKey: headers.keySet()) {
      for (String headerValue : headers.get(headerKey)) {
        // Every value of a repeated header is forwarded as a separate entry, which keeps the order
        // and the number of values.
        builder = builder.header(headerKey, headerValue);
      }
    }
    // The marker header is added after the copied headers, so an incoming request that already
    // carries it sends the value twice instead of once.
    builder.header(REMOTE_DISPATCH_HEADER, "true");
    return builder;
  }

  /**
   * Class for holding a pair of objects.
   */
  protected static class Pair<T1, T2> {
    private final T1 t1;
    private final T2 t2;

    public Pair(T1 t1, T2 t2) {
      this.t1 = t1;
      this.t2 = t2;
    }

    public T1 getFirst() {
      return t1;
    }
    public T2 getSecond() {
      return t2;
    }

    public static <T1, T2> Pair<T1, T2> create(T1 first, T2 second) {
      return new Pair<>(first, second);
    }
  }
}
