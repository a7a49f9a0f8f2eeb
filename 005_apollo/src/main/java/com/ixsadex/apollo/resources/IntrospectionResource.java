/*
 * Describes the REST services of the cluster. getServiceInstance reads the Curator service
 * registry for one service name, rewrites each registered ResourceDescriptor so its URIs are
 * relative to its base API URI, and returns one of them. listServices does this for every
 * registered name. With local=true it instead builds descriptors from this web application's own
 * JAX-RS classes. The Jersey-injected ServletContext and Application fields are used only by that
 * local listing.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.IntrospectionClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.service.ServiceInstanceFactory;
import com.sun.jersey.api.model.AbstractResource;
import com.sun.jersey.server.impl.modelapi.annotation.IntrospectionModeller;
import com.sun.jersey.spi.resource.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.curator.x.discovery.ServiceInstance;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@ServiceName("introspect")
@Path("/introspect")
public class IntrospectionResource extends CuratorRegisteredResource implements IntrospectionClientResource {
    private final static Logger LOG = LoggerFactory.getLogger(IntrospectionResource.class);
    @Context
    ServletContext context;
    @Context
    Application application;

    @Inject
    public IntrospectionResource(final CuratorServiceRegistryComponent serviceRegistry,
                                 final HistoryStore historyStore,
                                 final ConfigurationComponent config,
                                 final ServletContext context) throws Exception {
        super(serviceRegistry, historyStore, config, context);
    }

    @Override
    @GET
    @Path("{service}")
    @Produces(MediaType.APPLICATION_JSON)
    public ResourceDescriptor getServiceInstance(@PathParam("service") String service) throws RESTError {
        final Collection<ServiceInstance<ResourceDescriptor>> instances;
        try {
            // Any registry failure becomes a 500 with the cause attached.
            instances = serviceRegistry.getService(service);
        } catch (Exception e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
        }
        // No instances means a 404 with the WebApplication error code, and listServices relies on
        // that status to skip the name.
        if (instances.isEmpty()) {
            throw new RESTError(Response.Status.NOT_FOUND, Errors.WebApplication, "Service '" + service + "' not found");
        } else {
            // A set, so that once each instance's own base URI has been stripped, descriptors that
            // then compare equal collapse into one.
            final Set<ResourceDescriptor> resourceDescriptors = new HashSet<>();
            for (ServiceInstance<ResourceDescriptor> instance : instances) {
                resourceDescriptors.add(sanitizeUrl(instance.getPayload()));
            }

            // A single distinct descriptor is the expected case.
            if (resourceDescriptors.size() == 1) {
                return resourceDescriptors.iterator().next();
            } else {
                // With several distinct descriptors, the choice follows HashSet iteration order,
                // not registration order, so which descriptor is returned is not fixed.
                LOG.warn("Mismatch in ResourceDescriptor on ServiceInstance for service '" + service + "', returning the first one");
                LOG.warn(" - options are: " + resourceDescriptors);
                return resourceDescriptors.iterator().next();
            }
        }
    }

    /**
     * Strip the base API uri off the descriptor's uri and its methods' uris.
     */
    private ResourceDescriptor sanitizeUrl(final ResourceDescriptor descriptor) {
        // Only name, uri and methods carry over; the third constructor argument is left null.
        return new ResourceDescriptor(descriptor.name,
                stripBaseUri(descriptor.uri, descriptor.baseApiUri), null,
                sanitizeUrls(descriptor.methods, descriptor.baseApiUri));

    }

    /**
     * Return the part of the uri that follows the first occurrence of baseUri.
     */
    private String stripBaseUri(final String uri, final String baseUri) {
        final int startIndex = uri.indexOf(baseUri);
        return uri.substring(startIndex + baseUri.length());
    }

    private List<ResourceMethodDescriptor> sanitizeUrls(final List<ResourceMethodDescriptor> methods, final String baseUri) {
        // Lists.transform returns a lazy view, so stripBaseUri runs again each time an element is
        // read, for instance during serialization or equality checks.
        return Lists.transform(methods, new Function<ResourceMethodDescriptor, ResourceMethodDescriptor>() {
            @Override
            public ResourceMethodDescriptor apply (final ResourceMethodDescriptor input) {
                return new ResourceMethodDescriptor(stripBaseUri(input.uri, baseUri),
                        input.name, input.verb, input.pathParams, input.queryParams, input.hasEntity);
            }
        });
    }

    @Override
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, ResourceDescriptor> listServices(@QueryParam("local") @DefaultValue("false") Boolean local) throws RESTError {
        // Filled from @DefaultValue("false"), so a request without the local parameter takes the
        // registry branch.
        if (local) {
            return listLocalServices();
        } else {
            // A LinkedHashMap, so the response keeps the order in which the registry's keys are
            // iterated.
            final Map<String, ResourceDescriptor> services = new LinkedHashMap<>();
            final Map<String, Collection<ServiceInstance<ResourceDescriptor>>> serviceInstances;
            try {
                serviceInstances = serviceRegistry.getServices();
            } catch (Exception e) {
                throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
            }
            for (String serviceName : serviceInstances.keySet()) {
                try {
                    // Reuses getServiceInstance, so each entry is sanitized and deduplicated the
                    // same way as a single lookup.
                    services.put(serviceName, getServiceInstance(serviceName));
                } catch (RESTError e) {
                    if (e.getHttpStatus() != Response.Status.NOT_FOUND.getStatusCode()) {
                        throw e; // if it was a 404 for some reason, just skip it
                    }
                }
            }
            return services;
        }
    }

    private Map<String, ResourceDescriptor> listLocalServices () throws RESTError {
        final String contextPath = context.getContextPath();
        // Example: a context path of "/api" gives a base URI of "/api/v1" for every local
        // descriptor.
        final URI baseUri = UriBuilder.fromPath(contextPath).path("/v1").build();
        final Map<String, ResourceDescriptor> services = new LinkedHashMap<>();
        // Every class the application registers is scanned and those without @ServiceName are
        // ignored. A later class with the same service name replaces the earlier map entry.
        for (Class<?> aClass : application.getClasses()) {
            final ServiceName serviceName = aClass.getAnnotation(ServiceName.class);
            if (serviceName != null) {
                if (ServiceInstanceFactory.isAnnotatedResourceClass(aClass)) {
                    // Builds Jersey's resource model from the class annotations, which
                    // createResourceWrapper then turns into a descriptor under the base URI.
                    final AbstractResource resource = IntrospectionModeller.createResource(aClass);
                    try {
                        services.put(serviceName.value(),
                                ServiceInstanceFactory.createResourceWrapper(resource, baseUri, aClass.getName()));
                    } catch (UnsupportedEncodingException e) {
                        throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
                    }
                } else {
                    // A @ServiceName class that is not a resource class fails the whole listing
                    // rather than being skipped.
                    throw new IllegalStateException("Any class marked with @ServiceName should also be a JAX-RS resource");
                }
            }
        }
        return services;
    }
}
