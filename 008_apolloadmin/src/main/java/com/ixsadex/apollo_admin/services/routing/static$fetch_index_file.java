package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- fetch-index-file [base-path]): the text of the classpath resource <base-path>/index.html, nil when missing. */
public final class static$fetch_index_file extends AFunction {
    public static final Var const__0 = RT.var("clojure.java.io", "resource");
    public static final Var const__1 = RT.var("clojure.core", "slurp");

    public Object invoke(Object base_path) {
        Object url = ((IFn) const__0.getRawRoot()).invoke(base_path + "/index.html");
        return url == null ? null : ((IFn) const__1.getRawRoot()).invoke(url);
    }
}
