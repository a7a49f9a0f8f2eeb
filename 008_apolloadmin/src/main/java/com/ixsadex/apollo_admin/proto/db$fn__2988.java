/*
 * Builds the dispatcher for connected?, which takes only its target. invoke gives a new fn__2992
 * the supplied method cache and fn__2990, the direct Db call used for instances.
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
 * Method builder of connected?: given the method cache, returns the protocol function, which calls
 * Db.connected_QMARK_ on instances of the interface and otherwise the extension found for the class.
 */
public final class db$fn__2988 extends AFunction {
    public Object invoke(Object cache) {
        Object interf = new fn__2990();
        AFunction f = new fn__2992(interf);
        // Assigned before return, since fn__2992 reads it on every call.
        f.__methodImplCache = (MethodImplCache) cache;
        return f;
    }

    public static final class fn__2990 extends AFunction {
        public Object invoke(Object gf__this) {
            return ((Db) gf__this).connected_QMARK_();
        }
    }

    public static final class fn__2992 extends AFunction {
        public static final Var const__0 = (Var) RT.var("clojure.core", "-cache-protocol-fn");
        public static final Object const__1 = Db.class;
        final Object interf;

        public fn__2992(Object interf) {
            this.interf = interf;
        }

        public Object invoke(Object gf__this) {
            MethodImplCache cache = this.__methodImplCache;
            // On an exact-class hit, the stored function is called directly.
            IFn f = cache.fnFor(Util.classOf(gf__this));
            if (f != null) {
                return f.invoke(gf__this);
            }
            // A miss is resolved by -cache-protocol-fn, which returns interf or the class's
            // extension after caching it, or throws when the class has no implementation.
            return ((IFn) ((IFn) const__0.getRawRoot()).invoke(this, gf__this, const__1, interf)).invoke(gf__this);
        }
    }
}
