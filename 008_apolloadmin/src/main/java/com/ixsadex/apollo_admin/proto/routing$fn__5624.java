/*
 * Builds the dispatcher for get-service-mappings, which takes only its target. invoke hands a new
 * fn__5628 the supplied method cache and fn__5626, the direct Routing call used for instances.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.MethodImplCache;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.routing.Routing;

/**
 * Method builder of get-service-mappings: given the method cache, returns the protocol function, which calls
 * Routing.get_service_mappings on instances of the interface and otherwise the extension found for the class.
 */
public final class routing$fn__5624 extends AFunction {
    public Object invoke(Object cache) {
        Object interf = new fn__5626();
        AFunction f = new fn__5628(interf);
        // Set before return, since fn__5628 reads the cache on every call without a null check.
        f.__methodImplCache = (MethodImplCache) cache;
        return f;
    }

    public static final class fn__5626 extends AFunction {
        public Object invoke(Object gf__this) {
            return ((Routing) gf__this).get_service_mappings();
        }
    }

    public static final class fn__5628 extends AFunction {
        public static final Var const__0 = (Var) RT.var("clojure.core", "-cache-protocol-fn");
        public static final Object const__1 = Routing.class;
        final Object interf;

        public fn__5628(Object interf) {
            this.interf = interf;
        }

        public Object invoke(Object gf__this) {
            MethodImplCache cache = this.__methodImplCache;
            IFn f = cache.fnFor(Util.classOf(gf__this));
            if (f != null) {
                return f.invoke(gf__this);
            }
            // On a miss, -cache-protocol-fn picks interf if the target implements Routing, else
            // its class's extension, adds that to the cache and returns it. With neither, it
            // throws.
            return ((IFn) ((IFn) const__0.getRawRoot()).invoke(this, gf__this, const__1, interf)).invoke(gf__this);
        }
    }
}
