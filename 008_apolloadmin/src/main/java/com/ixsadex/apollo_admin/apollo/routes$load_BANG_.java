/*
 * Rebuilds, from the service cache, a map from each service name to its version, its root URIs,
 * its method descriptors and its live instances, and puts that map into the given atom. The reload
 * closure does the whole rebuild each time it runs. load! runs it once straight away and then
 * passes it to on-availability-change as both a one-argument and a two-argument callback, so any
 * call of either callback recomputes the full map instead of patching it. load! returns the same
 * atom it was given, so callers keep reading that shared state.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.Atom;
import clojure.lang.IPersistentCollection;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;

import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;

import java.util.List;

import org.apache.curator.x.discovery.ServiceInstance;

/**
 * (defn load! [zk-client service-cache-inst service-data-state]): keeps service-data-state (an
 * atom) current with the services registered in ZooKeeper: {service-name {:name :version :uri
 * :base-api-uri :methods [{:uri :name :verb :path-params :query-params :has-entity}] :instances
 * [{:id "address:port" :address :port :uri-spec}]}}, reloaded whenever a service comes or goes.
 */
public final class routes$load_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo", "on-availability-change");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "instance-id");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.apollo", "service-version");

    public Object invoke(Object zk_client, final Object service_cache_inst, final Object service_data_state) {
        final IFn reload = new AFunction() {
            public Object invoke() {
                ServiceCache cache = (ServiceCache) service_cache_inst;
                Object data = PersistentArrayMap.EMPTY;
                try {
                    for (String registered : cache.getServiceNames()) {
                        Version.ServiceNameAndVersion nv = Version.unjoinServiceNameAndVersion(registered);
                        // A registered name that carries a version other than the root value of
                        // service-version is skipped. A name with no version is kept, and its
                        // :version in the entry stays nil.
                        if (nv.getVersion() != null && !nv.getVersion().equals(const__2.getRawRoot())) {
                            continue;
                        }
                        List<ServiceInstance<ResourceDescriptor>> instances = cache.getServiceInstances(nv.getName(), nv.getVersion());
                        // A service with no instances left gets no entry at all, so a service that
                        // goes away drops out of the map on the next reload.
                        if (instances == null || instances.isEmpty()) {
                            continue;
                        }
                        Object insts = PersistentVector.EMPTY;
                        for (ServiceInstance<ResourceDescriptor> i : instances) {
                            // :id is address:port. :uri-spec is the built spec string only when
                            // the instance has a UriSpec, and nil otherwise.
                            insts = RT.conj((IPersistentCollection) insts, RT.mapUniqueKeys(RT.keyword(null, "id"), ((IFn) const__1.getRawRoot()).invoke(i),
                                    RT.keyword(null, "address"), i.getAddress(), RT.keyword(null, "port"), i.getPort(),
                                    RT.keyword(null, "uri-spec"), i.getUriSpec() == null ? null : i.buildUriSpec()));
                        }
                        // The method list is read from the first instance's payload only. The
                        // payloads of the other instances are not read.
                        ResourceDescriptor d = instances.get(0).getPayload();
                        Object methods = PersistentVector.EMPTY;
                        if (d != null) {
                            for (ResourceMethodDescriptor m : d.methods) {
                                methods = RT.conj((IPersistentCollection) methods, RT.mapUniqueKeys(RT.keyword(null, "uri"), m.uri == null ? null : m.uri.replaceFirst("^[a-z]+://[^/]+", ""), RT.keyword(null, "name"), m.name,
                                        RT.keyword(null, "verb"), m.verb, RT.keyword(null, "path-params"), PersistentVector.create(m.pathParams),
                                        RT.keyword(null, "query-params"), PersistentVector.create(m.queryParams), RT.keyword(null, "has-entity"), m.hasEntity));
                            }
                        }
                        // Entries are keyed by the bare name, so when two registered names split
                        // to the same name, the one iterated last replaces the earlier one.
                        data = RT.assoc(data, nv.getName(), RT.mapUniqueKeys(RT.keyword(null, "name"), nv.getName(), RT.keyword(null, "version"), nv.getVersion(),
                                RT.keyword(null, "uri"), d == null || d.uri == null ? null : d.uri.replaceFirst("^[a-z]+://[^/]+", ""), RT.keyword(null, "base-api-uri"), d == null ? null : d.baseApiUri,
                                RT.keyword(null, "methods"), methods, RT.keyword(null, "instances"), insts));
                    }
                } catch (Exception e) {
                    // A checked exception from the cache is rethrown as it is, and reset is then
                    // never reached, so the atom keeps its previous map.
                    throw Util.sneakyThrow(e);
                }
                // The finished map replaces the atom's value in a single step, so readers see
                // either the old map or the new one and never one that is half built.
                return ((Atom) service_data_state).reset(data);
            }
        };
        // This first reload runs synchronously before the callbacks are registered, so the atom is
        // already filled when load! returns.
        reload.invoke();
        ((IFn) const__0.getRawRoot()).invoke(service_cache_inst, new AFunction() {
            public Object invoke(Object instance) {
                // The instance argument is ignored, and the map is rebuilt from scratch.
                return reload.invoke();
            }
        }, new AFunction() {
            public Object invoke(Object name, Object version) {
                // The name and version arguments are ignored, as in the other callback.
                return reload.invoke();
            }
        });
        return service_data_state;
    }
}
