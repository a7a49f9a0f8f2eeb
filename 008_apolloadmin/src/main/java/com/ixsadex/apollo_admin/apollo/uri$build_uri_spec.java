package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;



import java.util.Map;

import org.apache.curator.x.discovery.UriSpec;

/** (defn- build-uri-spec [uri-spec kw-params]): builds the UriSpec with the kw-params (path params) and returns a string. */
public final class uri$build_uri_spec extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "zip-variable-part-params");

    public Object invoke(Object uri_spec, Object kw_params) {
        @SuppressWarnings("unchecked")
        Map<String, Object> values = (Map<String, Object>) ((IFn) const__0.getRawRoot()).invoke(uri_spec, kw_params);
        return ((UriSpec) uri_spec).build(values);
    }
}
