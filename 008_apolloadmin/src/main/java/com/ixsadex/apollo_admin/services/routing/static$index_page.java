/*
 * Serves the UI's entry page by reading public/index.html through fetch-index-file and answering
 * it as UTF-8 HTML, or answering 404 when the resource is absent.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- index-page [_ request]): the UI's index page (resource public/index.html) as text/html, or a 404. */
public final class static$index_page extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.routing.static", "fetch-index-file");
    public static final Var const__1 = RT.var("ring.util.response", "response");
    public static final Var const__2 = RT.var("ring.util.response", "content-type");
    public static final Var const__3 = RT.var("ring.util.response", "not-found");

    public Object invoke(Object ignored, Object request) {
        // "public" is the base path, so the resource looked up is public/index.html.
        Object body = ((IFn) const__0.getRawRoot()).invoke("public");
        if (body == null) {
            // A nil body means the resource was not found on the classpath.
            return ((IFn) const__3.getRawRoot()).invoke("Not found");
        }
        return ((IFn) const__2.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(body), "text/html; charset=utf-8");
    }
}
