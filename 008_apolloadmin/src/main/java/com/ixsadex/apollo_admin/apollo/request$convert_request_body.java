package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;



/** (defn- convert-request-body [content-type form-params headers body]): the body as sent: JSON text for declared JSON, nil for a form post, else as given. */
public final class request$convert_request_body extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.request", "is-declared-json?");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.request", "is-form?");
    public static final Var const__2 = RT.var("cheshire.core", "generate-string");

    public Object invoke(Object content_type, Object form_params, Object headers, Object body) {
        if (RT.booleanCast(((IFn) const__1.getRawRoot()).invoke(content_type, form_params))) {
            return null;
        }
        if (RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(content_type, body))) {
            return ((IFn) const__2.getRawRoot()).invoke(body);
        }
        return body;
    }
}
