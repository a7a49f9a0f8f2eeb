package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

/**
 * (defn- compile-routes [resource-map]): "Takes a resource-map (see routing.local etc.) and returns a collection of
 * ring compatible handlers." Each row's :route ([path] or [path constraints], in clout's form) is compiled; its
 * handler takes a request and, when the request method and the path match the row, gives the request with the
 * path's :route-params merged in and the row as :service-map; otherwise nil.
 */
public final class routing$compile_routes extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "route");
    public static final Var const__1 = RT.var("clojure.core", "apply");
    public static final Var const__2 = RT.var("clout.core", "route-compile");

    public Object invoke(Object resource_map) {
        Object handlers = PersistentVector.EMPTY;
        for (ISeq s = RT.seq(resource_map); s != null; s = s.next()) {
            Object row = s.first();
            Object compiled = ((IFn) const__1.getRawRoot()).invoke(const__2.getRawRoot(), RT.get(row, const__0));
            handlers = RT.conj((IPersistentCollection) handlers, new fn__5740(row, compiled));
        }
        return handlers;
    }

    public static final class fn__5740 extends AFunction {
        public static final Keyword const__0 = RT.keyword(null, "request-method");
        public static final Var const__1 = RT.var("clout.core", "route-matches");
        public static final Keyword const__2 = RT.keyword(null, "route-params");
        public static final Keyword const__3 = RT.keyword(null, "service-map");
        public static final Var const__4 = RT.var("clojure.core", "merge");
        final Object row;
        final Object compiled;

        public fn__5740(Object row, Object compiled) {
            this.row = row;
            this.compiled = compiled;
        }

        public Object invoke(Object request) {
            if (!Util.equiv(RT.get(row, const__0), RT.get(request, const__0))) {
                return null;
            }
            Object params = ((IFn) const__1.getRawRoot()).invoke(compiled, request);
            if (params == null) {
                return null;
            }
            Object route_params = ((IFn) const__4.getRawRoot()).invoke(RT.get(request, const__2), params);
            return RT.assoc(RT.assoc(request, const__2, route_params), const__3, row);
        }
    }
}
