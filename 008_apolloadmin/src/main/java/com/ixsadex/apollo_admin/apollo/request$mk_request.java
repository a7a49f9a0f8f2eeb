package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;



/**
 * (defn- mk-request [request-method url query-params form-params headers body opts]
 *   {:pre [(keyword? request-method) (string? url)]}): sends a request to the url using the given
 * args (JSON body by default; a streamed body with the headers' content-length as its length); times out after request-timeout ms (or opts' :socket-timeout);
 * returns the clj-http response (its body as bytes), whatever its status.
 */
public final class request$mk_request extends AFunction {
    public static final Var const__0 = RT.var("clj-http.client", "request");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.request", "request-timeout");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.apollo.request", "default-content-type");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.apollo.request", "convert-request-body");
    public static final Keyword const__4 = RT.keyword(null, "socket-timeout");

    public Object invoke(Object request_method, Object url, Object query_params, Object form_params, Object headers, Object body, Object opts) {
        if (!(request_method instanceof Keyword)) {
            throw new AssertionError("Assert failed: (keyword? request-method)");
        }
        if (!(url instanceof String)) {
            throw new AssertionError("Assert failed: (string? url)");
        }
        Object content_type = RT.get(headers, "content-type");
        if (content_type == null && body instanceof clojure.lang.IPersistentCollection) {
            content_type = const__2.getRawRoot();
        }
        Object timeout = RT.get(opts, const__4, const__1.getRawRoot());
        Object length = RT.get(headers, "content-length");
        Object req = RT.mapUniqueKeys(RT.keyword(null, "method"), request_method, RT.keyword(null, "url"), url,
                RT.keyword(null, "query-params"), query_params, RT.keyword(null, "form-params"), form_params,
                RT.keyword(null, "headers"), RT.dissoc(headers, "content-length"),
                RT.keyword(null, "body"), ((IFn) const__3.getRawRoot()).invoke(content_type, form_params, headers, body),
                RT.keyword(null, "content-type"), content_type,
                RT.keyword(null, "length"), length == null ? null : Long.valueOf(String.valueOf(length)),
                const__4, timeout, RT.keyword(null, "conn-timeout"), timeout,
                RT.keyword(null, "throw-exceptions"), Boolean.FALSE, RT.keyword(null, "as"), RT.keyword(null, "byte-array"));
        return ((IFn) const__0.getRawRoot()).invoke(req);
    }
}
