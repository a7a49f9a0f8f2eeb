/*
 * Builds the dispatcher for get-by-id, taking a target, a type and an id. invoke gives a new
 * fn__2962 the supplied method cache and fn__2960, which casts the target to Db and calls it.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.MethodImplCache;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.db.Db;

/**
 * Method builder of get-by-id: given the method cache, returns the protocol function, which calls
 * Db.get_by_id on instances of the interface and otherwise the extension found for the class.
 */
public final class db$fn__2958 extends AFunction {
    public Object invoke(Object cache) {
        Object interf = new fn__2960();
        AFunction f = new fn__2962(interf);
        // Set first, because fn__2962 uses the cache unchecked on each call.
        f.__methodImplCache = (MethodImplCache) cache;
        return f;
    }

    public static final class fn__2960 extends AFunction {
        public Object invoke(Object gf__this, Object gf__type, Object gf__id) {
            return ((Db) gf__this).get_by_id(gf__type, gf__id);
        }
    }

    public static final class fn__2962 extends AFunction {
        public static final Var const__0 = (Var) RT.var("clojure.core", "-cache-protocol-fn");
        public static final Object const__1 = Db.class;
        final Object interf;

        public fn__2962(Object interf) {
            this.interf = interf;
        }

        public Object invoke(Object gf__this, Object gf__type, Object gf__id) {
            MethodImplCache cache = this.__methodImplCache;
            // Util.classOf yields the argument's runtime class, the only key the cache uses.
            IFn f = cache.fnFor(Util.classOf(gf__this));
            if (f != null) {
                return f.invoke(gf__this, gf__type, gf__id);
            }
            // A miss resolves through -cache-protocol-fn, which caches its choice so the next call
            // with this class hits, then calls it.
            return ((IFn) ((IFn) const__0.getRawRoot()).invoke(this, gf__this, const__1, interf)).invoke(gf__this, gf__type, gf__id);
        }
    }
}
