/*
 * Installs Jersey servlet bindings. GET on exactly /api answers with the text v1, /v1 and
 * everything under it go to the Guice-managed Jersey container, and any other /api path gets a 400
 * JSON error naming v1 as the running version. The container's init parameters list the resource
 * packages (fixed defaults plus configured extras) and the response filter class names, each
 * joined with commas, and turn on POJO JSON mapping.
 */
package com.ixsadex.apollo.service;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.rest.CharsetResponseFilter;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.guice.JerseyServletModule;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ApolloJerseyModule implements Module {
    private static final Logger log = LoggerFactory.getLogger(ApolloJerseyModule.class);

    /**
     * Configuration key whose list value adds resource packages to the three fixed ones.
     */
    public static final String RESOURCE_PACKAGES_KEY = "com.ixsadex.resource.packages";

    private final Configuration configuration;

    public ApolloJerseyModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void configure(Binder binder) {
        binder.install(new JerseyServletModule() {
            @Override
            protected void configureServlets() {

                // These init parameters reach only the GuiceContainer served under /v1.
                Map<String, String> params = Maps.newHashMap();
                params.put(PackagesResourceConfig.PROPERTY_PACKAGES, stringify(resourcePackages()));
                params.put(ResourceConfig.PROPERTY_CONTAINER_RESPONSE_FILTERS, stringify(responseFilters()));
                log.info("Scanning the following packages for web service resources: {}", stringify(resourcePackages()));
                params.put("com.sun.jersey.api.json.POJOMappingFeature", "true");

                // Eager, so the container is created along with the injector rather than on first
                // request.
                bind(GuiceContainer.class).asEagerSingleton();

                // Matches only the bare /api path and overrides only doGet, so other HTTP methods
                // get HttpServlet's default handling.
                serve("/api").with(new HttpServlet() {
                    @Override
                    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                        resp.setStatus(HttpServletResponse.SC_OK);
                        resp.setHeader("Content-Type", MediaType.APPLICATION_JSON);
                        resp.getWriter().write("v1");
                    }
                });

                serve("/v1", "/v1/*").with(GuiceContainer.class, params);

                // Overriding service rather than doGet makes every HTTP method on these paths get
                // the version error.
                serve("/api/*").with(new HttpServlet() {
                    @Override
                    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                        RESTError error = new RESTError(Response.Status.BAD_REQUEST, Errors.ApiVersion,
                                "Wrong version, running version is v1");
                        resp.setStatus(400);
                        resp.setHeader("Content-Type", MediaType.APPLICATION_JSON);
                        // A new mapper is created per request to write the RESTError as the JSON
                        // body.
                        ObjectMapperFactory.create().writeValue(resp.getOutputStream(), error);
                    }
                });
            }
        });

    }


    /**
     * Joins with commas, e.g. [a, b] becomes "a,b"; an empty collection gives an empty string.
     */
    private String stringify(Collection<String> strings) {
        return StringUtils.join(strings, ',');
    }

    /**
     * Returns a new list each call: the three fixed packages, then configured extras in
     * configuration order.
     */
    protected Collection<String> resourcePackages() {
        List<String> base = new ArrayList<>(Arrays.asList("com.ixsadex.apollo.resources", "com.ixsadex.apollo.rest", "com.ixsadex.resources"));

        // Reuses the listener's converter so non-string configuration values become strings.
        final List<String> extraPackages = ApolloGuiceContextListener.toListOfStrings(getConfiguration().getList(RESOURCE_PACKAGES_KEY, Collections.<String>emptyList()));
        base.addAll(extraPackages);
        return base;
    }

    /**
     * Lists.transform returns a lazy view, so class names are computed when the list is read; by
     * default only the charset filter is listed.
     */
    protected Collection<String> responseFilters() {
        List<Class<? extends ContainerResponseFilter>> responseFilters = new ArrayList<>();
        responseFilters.add(CharsetResponseFilter.class);
        return Lists.transform(responseFilters, new Function<Class<? extends ContainerResponseFilter>, String>() {
            @Override
            public String apply(Class<? extends ContainerResponseFilter> input) {
                return input.getName();
            }
        });
    }

    protected Configuration getConfiguration() {
        return configuration;
    }
}
