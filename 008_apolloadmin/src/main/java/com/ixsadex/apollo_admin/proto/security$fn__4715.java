/*
 * Builds the dispatcher for authorized?, taking a target, a user and a permission string. invoke
 * returns a new fn__4719 holding the supplied method cache and fn__4717, which casts the target to
 * Security.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.MethodImplCache;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.security.Security;

/**
 * Method builder of authorized?: given the method cache, returns the protocol function, which calls
 * Security.authorized_QMARK_ on instances of the interface and otherwise the extension found for the class.
 */
public final class security$fn__4715 extends AFunction {
    public Object invoke(Object cache) {
        Object interf = new fn__4717();
        AFunction f = new fn__4719(interf);
        // Needed before return, because fn__4719 reads this field unguarded on each call.
        f.__methodImplCache = (MethodImplCache) cache;
        return f;
    }

    public static final class fn__4717 extends AFunction {
        public Object invoke(Object gf__this, Object gf__user, Object gf__string_permission) {
            return ((Security) gf__this).authorized_QMARK_(gf__user, gf__string_permission);
        }
    }

    public static final class fn__4719 extends AFunction {
        public static final Var const__0 = (Var) RT.var("clojure.core", "-cache-protocol-fn");
        public static final Object const__1 = Security.class;
        final Object interf;

        public fn__4719(Object interf) {
            this.interf = interf;
        }

        public Object invoke(Object gf__this, Object gf__user, Object gf__string_permission) {
            MethodImplCache cache = this.__methodImplCache;
            // A hit on the exact class calls the stored function at once; a subclass misses until
            // the fallback caches it.
            IFn f = cache.fnFor(Util.classOf(gf__this));
            if (f != null) {
                return f.invoke(gf__this, gf__user, gf__string_permission);
            }
            // The fallback resolves interf or an extension, adds it to the cache and calls it,
            // throwing when the class has no implementation.
            return ((IFn) ((IFn) const__0.getRawRoot()).invoke(this, gf__this, const__1, interf)).invoke(gf__this, gf__user, gf__string_permission);
        }
    }
}
