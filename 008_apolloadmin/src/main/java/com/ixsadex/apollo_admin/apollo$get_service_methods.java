/*
 * Builds one vector of method maps across all registered services. Each registered name is split
 * into a name and a version. The first cached instance of that service supplies the descriptor.
 * Every method in it goes to the mapper var together with a regex anchored on the base API uri.
 * Services with no instances or no payload are skipped.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.IPersistentCollection;
import clojure.lang.PersistentVector;

import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;

import java.util.List;

import org.apache.curator.x.discovery.ServiceInstance;

/** (defn get-service-methods [service-cache]): the methods (see get-service-methods-mapper) of every registered service. */
public final class apollo$get_service_methods extends AFunction {
    /**
     * The mapper is read from its var at call time, so a redefinition is picked up on the next
     * call.
     */
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo", "get-service-methods-mapper");

    public Object invoke(Object service_cache) {
        ServiceCache cache = (ServiceCache) service_cache;
        Object out = PersistentVector.EMPTY;
        try {
            for (String registered : cache.getServiceNames()) {
                Version.ServiceNameAndVersion nv = Version.unjoinServiceNameAndVersion(registered);
                List<ServiceInstance<ResourceDescriptor>> instances = cache.getServiceInstances(nv.getName(), nv.getVersion());
                if (instances == null || instances.isEmpty() || instances.get(0).getPayload() == null) {
                    continue;
                }
                // Only the first instance's descriptor is read.
                ResourceDescriptor d = instances.get(0).getPayload();
                // Quoting makes the base uri match literally, and the ^ anchor makes it match only
                // as a prefix: base "/api/v1" turns "/api/v1/search" into "/search". A null base
                // gives a bare ^, which removes nothing.
                java.util.regex.Pattern base = java.util.regex.Pattern.compile("^" + java.util.regex.Pattern.quote(d.baseApiUri == null ? "" : d.baseApiUri));
                for (ResourceMethodDescriptor m : d.methods) {
                    out = RT.conj((IPersistentCollection) out, ((IFn) const__0.getRawRoot()).invoke(cache, nv.getName(), nv.getVersion(), base, m));
                }
            }
        } catch (Exception e) {
            // Checked exceptions from the cache are rethrown undeclared.
            throw Util.sneakyThrow(e);
        }
        return out;
    }
}
