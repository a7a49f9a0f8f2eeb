/*
 * Builds the function behind protocol method start-server!, given the protocol's MethodImplCache.
 * A call looks up the argument's class in that cache and runs the cached function. On a miss,
 * clojure.core's -cache-protocol-fn resolves a function, using fn__6608 for classes that implement
 * NreplServer directly, and the result is applied to the same argument.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.MethodImplCache;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.services.repl_server.NreplServer;

/**
 * Method builder of start-server!: given the method cache, returns the protocol function, which calls
 * NreplServer.start_server_BANG_ on instances of the interface and otherwise the extension found for the class.
 */
public final class repl_server$fn__6606 extends AFunction {
    public Object invoke(Object cache) {
        Object interf = new fn__6608();
        AFunction f = new fn__6610(interf);
        // invoke reads this field on every call, so it must be set before the function is
        // returned.
        f.__methodImplCache = (MethodImplCache) cache;
        return f;
    }

    public static final class fn__6608 extends AFunction {
        public Object invoke(Object gf__this) {
            return ((NreplServer) gf__this).start_server_BANG_();
        }
    }

    public static final class fn__6610 extends AFunction {
        public static final Var const__0 = (Var) RT.var("clojure.core", "-cache-protocol-fn");
        public static final Object const__1 = NreplServer.class;
        final Object interf;

        public fn__6610(Object interf) {
            this.interf = interf;
        }

        public Object invoke(Object gf__this) {
            MethodImplCache cache = this.__methodImplCache;
            // Util.classOf gives the argument's class, or null for nil.
            IFn f = cache.fnFor(Util.classOf(gf__this));
            if (f != null) {
                return f.invoke(gf__this);
            }
            return ((IFn) ((IFn) const__0.getRawRoot()).invoke(this, gf__this, const__1, interf)).invoke(gf__this);
        }
    }
}
