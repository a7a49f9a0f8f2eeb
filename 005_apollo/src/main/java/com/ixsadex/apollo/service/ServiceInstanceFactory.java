/*
 * Builds a ResourceDescriptor from Jersey's model of a resource class. The class path is
 * URL-decoded and joined to the base URI. Each plain resource method is described with that URI,
 * and each sub-resource method with that URI joined to its own path. A method descriptor records
 * the Java method name, the HTTP verb, the path and query parameter names, and whether the method
 * takes an entity body.
 */
package com.ixsadex.apollo.service;

import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;
import com.sun.jersey.api.model.AbstractResource;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.model.AbstractSubResourceMethod;
import com.sun.jersey.api.model.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Path;

/**
 * Describes a JAX-RS resource class (its URI and REST methods) for service discovery and introspection.
 */
public class ServiceInstanceFactory {

  public static boolean isAnnotatedResourceClass(Class<?> c) {
    // A class counts only if it carries @Path itself.
    return c.isAnnotationPresent(Path.class);
  }

  /**
   * @param resource the Jersey model of the resource class
   * @param baseUri  the URI the resource paths are relative to, e.g. "/api/v1"
   * @param name     the name of the descriptor
   */
  public static ResourceDescriptor createResourceWrapper(AbstractResource resource, URI baseUri, String name) throws UnsupportedEncodingException {
    String base = baseUri.toString();
    // A resource with no path gets the base URI itself, since join returns base for an empty path.
    String resourceUri = join(base, resource.getPath() == null ? "" : decode(resource.getPath().getValue()));
    List<ResourceMethodDescriptor> methods = new ArrayList<>();
    for (AbstractResourceMethod method : resource.getResourceMethods()) {
      methods.add(describe(resourceUri, method));
    }
    for (AbstractSubResourceMethod method : resource.getSubResourceMethods()) {
      // Sub-resource paths are relative to the resource URI: base "/api/v1", resource
      // "collections" and sub-path "{id}" give "/api/v1/collections", then
      // "/api/v1/collections/{id}".
      methods.add(describe(join(resourceUri, decode(method.getPath().getValue())), method));
    }
    return new ResourceDescriptor(name, resourceUri, base, methods);
  }

  private static ResourceMethodDescriptor describe(String uri, AbstractResourceMethod method) {
    List<String> pathParams = new ArrayList<>();
    List<String> queryParams = new ArrayList<>();
    boolean hasEntity = false;
    for (Parameter parameter : method.getParameters()) {
      // Only PATH, QUERY and ENTITY sources are recorded; a parameter from any other source is
      // ignored.
      if (parameter.getSource() == Parameter.Source.PATH) {
        pathParams.add(parameter.getSourceName());
      } else if (parameter.getSource() == Parameter.Source.QUERY) {
        queryParams.add(parameter.getSourceName());
      } else if (parameter.getSource() == Parameter.Source.ENTITY) {
        hasEntity = true;
      }
    }
    return new ResourceMethodDescriptor(uri, method.getMethod().getName(), method.getHttpMethod(), pathParams, queryParams, hasEntity);
  }

  private static String decode(String path) throws UnsupportedEncodingException {
    // '+' is escaped to %2B first so URLDecoder keeps it as a literal plus instead of a space;
    // "%7Bid%7D" still decodes to "{id}".
    return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
  }

  private static String join(String base, String path) {
    // An empty or "/" path adds nothing, so the base is returned unchanged.
    if (path.isEmpty() || "/".equals(path)) {
      return base;
    }
    // Exactly one slash joins the parts: "/api/v1/" with "x" and "/api/v1" with "/x" both give
    // "/api/v1/x". Only one trailing slash is trimmed from base.
    return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + (path.startsWith("/") ? path : "/" + path);
  }
}
