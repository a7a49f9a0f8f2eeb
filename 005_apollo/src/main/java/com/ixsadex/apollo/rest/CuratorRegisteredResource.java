/*
 * Base of REST resources that announce themselves in service discovery and report a status. The
 * discovery hook registerService builds a descriptor from the JAX-RS model of the annotated
 * resource class. It registers that descriptor under the service name joined with v1, together
 * with this node's hostname, port and URI. getUri, getBaseApiUri and getBaseApiPath build that URI
 * from the configuration and the servlet context path, and the _status endpoint reports it, or an
 * error status if it cannot be built.
 */
package com.ixsadex.apollo.rest;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.resources.ServiceStatus;
import com.ixsadex.apollo.service.ServiceInstanceFactory;
import com.ixsadex.apollo.startup.WhenReady;
import com.sun.jersey.server.impl.modelapi.annotation.IntrospectionModeller;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Base of the REST resources: once service discovery runs, the resource registers itself under its
 * {@link ServiceName} (version v1) with its URI on this node, so other nodes and clients find it.
 * Every resource answers GET {@code _status}.
 */
public abstract class CuratorRegisteredResource {
  public static final String API_VERSION = "v1";

  protected final Logger log = LoggerFactory.getLogger(getClass());

  protected final CuratorServiceRegistryComponent serviceRegistry;
  protected final HistoryStore historyStore;
  protected final ConfigurationComponent config;
  protected final ServletContext servletContext;

  public CuratorRegisteredResource(CuratorServiceRegistryComponent serviceRegistry,
                                   HistoryStore historyStore,
                                   ConfigurationComponent config,
                                   ServletContext servletContext) throws Exception {
    this.serviceRegistry = serviceRegistry;
    this.historyStore = historyStore;
    this.config = config;
    this.servletContext = servletContext;
  }

  @WhenReady
  public void registerService(CuratorServiceRegistryComponent registry) throws Exception {
    String uri = getUri();
    // The annotated class found by getResourceClass is introspected, not getClass(), so a
    // generated subclass still yields the declared resource methods.
    ResourceDescriptor descriptor = ServiceInstanceFactory.createResourceWrapper(
      IntrospectionModeller.createResource(getResourceClass()), new URI(getBaseApiUri()), getResourceClass().getName());
    // The name passed in is the ServiceName value joined with v1 by Version, and the URI is the
    // one getUri builds.
    registry.register(Version.joinServiceNameAndVersion(getServiceName(), API_VERSION),
      config.getAppHostname(), config.getAppPort(), descriptor, uri);
  }

  @GET
  @Path("_status")
  @Produces(MediaType.APPLICATION_JSON)
  public ServiceStatus getStatus() {
    return createServiceStatus();
  }

  protected ServiceStatus createServiceStatus() {
    try {
      return new ServiceStatus(ServiceStatus.Status.ok, getUri(), null);
    } catch (URISyntaxException e) {
      // A URI that cannot be built still yields a status, marked error with the location unknown
      // and the exception's message added.
      ServiceStatus status = new ServiceStatus(ServiceStatus.Status.error, "unknown", null);
      status.addMessage("error getting local URI: " + e.getMessage());
      return status;
    }
  }

  public String getServiceName() {
    // Requires ServiceName on the class or one of its ancestors; otherwise getResourceClass stops
    // at Object and the annotation lookup yields null.
    return getResourceClass().getAnnotation(ServiceName.class).value();
  }

  /**
   * http://{app hostname}:{app port}{context path}/v1{resource path}; a template in the resource
   * path (e.g. {collection}) stays as written, for the discovery's URI spec to fill in.
   */
  public String getUri() throws URISyntaxException {
    Path path = getResourceClass().getAnnotation(Path.class);
    // A missing Path gives the bare base URI. A path without a leading slash gets one, so "items"
    // and "/items" both end in /v1/items.
    String resourcePath = path == null ? "" : (path.value().startsWith("/") ? path.value() : "/" + path.value());
    return getBaseApiUri() + resourcePath;
  }

  protected String getBaseApiUri() throws URISyntaxException {
    return new URI("http", null, config.getAppHostname(), config.getAppPort(), getBaseApiPath(), null, null).toString();
  }

  private String getBaseApiPath() {
    // Without a servlet context the path is just /v1.
    return (servletContext == null ? "" : servletContext.getContextPath()) + "/" + API_VERSION;
  }

  /**
   * The class carrying the JAX-RS and ServiceName annotations (not a generated subclass).
   */
  protected Class<?> getResourceClass() {
    Class<?> c = getClass();
    // Climbs the superclass chain until a class carries ServiceName, stopping at Object if none
    // does.
    while (c.getSuperclass() != null && !c.isAnnotationPresent(ServiceName.class)) {
      c = c.getSuperclass();
    }
    return c;
  }
}
