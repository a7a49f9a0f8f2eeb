/*
 * Builds an HttpAccessRequest from a map's :method and :path. A keyword method such as :get
 * contributes its name; any other value is turned into text. The upper-cased name is then looked
 * up in http-methods.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


import com.ixsadex.apollo.security.HttpAccessRequest;
import com.ixsadex.apollo.security.HttpMethod;


/** (defn new-request [{:keys [method path]}]): the HttpAccessRequest of a method name and a path. */
public final class security$new_request extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "method");
    public static final Keyword const__1 = RT.keyword(null, "path");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods");

    public Object invoke(Object p__3020) {
        Object method = RT.get(p__3020, const__0);
        String name = method instanceof Keyword ? ((Keyword) method).getName() : String.valueOf(method);
        // A method name that is not in http-methods gives a null HttpMethod here rather than an
        // error.
        return new HttpAccessRequest((HttpMethod) RT.get(const__2.getRawRoot(), name.toUpperCase()), (String) RT.get(p__3020, const__1));
    }
}
