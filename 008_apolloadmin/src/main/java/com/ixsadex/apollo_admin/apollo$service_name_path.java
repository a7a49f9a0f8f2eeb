package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Var;


import com.ixsadex.apollo.common.Version;



/** (defn service-name-path [service-name]): the registered name of service-name at service-version (name::v1). */
public final class apollo$service_name_path extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo", "service-version");

    public Object invoke(Object service_name) {
        return Version.joinServiceNameAndVersion(String.valueOf(service_name), (String) const__0.getRawRoot());
    }
}
