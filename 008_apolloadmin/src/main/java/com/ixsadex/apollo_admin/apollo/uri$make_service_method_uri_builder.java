/*
 * Returns a closure over one service, version, method name and HTTP method. Each call of the
 * closure picks an instance, finds the matching method descriptor on it, fills that method's URI
 * template with the given path params, and prefixes the instance's base URL. Nothing is resolved
 * when the closure is created, so each call sees the cache as it is at that moment. The closure
 * returns nil when no instance is found or the instance does not expose the method.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;


import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;


import org.apache.curator.x.discovery.UriSpec;

/**
 * (defn make-service-method-uri-builder [service-cache service-name service-version method-name request-method]):
 * a fn of [path-params] or [path-params node-id] giving the full URL of the method on an
 * instance (the node-id one when given, else one the cache picks); nil without an instance.
 */
public final class uri$make_service_method_uri_builder extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "find-instance-by-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-instance-service-method");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-service-base-url");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "build-uri-spec");

    public Object invoke(final Object service_cache, final Object service_name, final Object service_version, final Object method_name, final Object request_method) {
        return new AFunction() {
            public Object invoke(Object path_params) {
                // The one-argument form delegates with a nil node_id, which lets the cache choose
                // the instance.
                return invoke(path_params, null);
            }

            public Object invoke(Object path_params, Object node_id) {
                Object instance;
                try {
                    // With a node_id, the instance must match that exact "address:port". Without
                    // one, the cache's own getServiceInstance makes the choice.
                    instance = node_id != null ? ((IFn) const__0.getRawRoot()).invoke(service_cache, service_name, service_version, node_id)
                            : ((ServiceCache) service_cache).getServiceInstance((String) service_name, (String) service_version);
                } catch (Exception e) {
                    throw Util.sneakyThrow(e);
                }
                if (instance == null) {
                    // nil, and not an exception, signals that no instance is available.
                    return null;
                }
                // A keyword such as :get becomes "get". get-instance-service-method compares the
                // verb case-insensitively, so "GET" also matches.
                String verb = request_method instanceof Keyword ? ((Keyword) request_method).getName() : String.valueOf(request_method);
                ResourceMethodDescriptor m = (ResourceMethodDescriptor) ((IFn) const__1.getRawRoot()).invoke(instance, method_name, verb);
                if (m == null) {
                    // The method is looked up on the chosen instance's own payload, so an instance
                    // that lacks the method gives nil even if other instances have it.
                    return null;
                }
                String base = (String) ((IFn) const__2.getRawRoot()).invoke(instance);
                // The method's URI is parsed as a UriSpec, and build-uri-spec fills its variables
                // from path_params, URL-encoding any value that has no regex of its own.
                String path = (String) ((IFn) const__3.getRawRoot()).invoke(new UriSpec(m.uri), path_params);
                return base + (path.startsWith("/") ? path.substring(1) : path);
            }
        };
    }
}
