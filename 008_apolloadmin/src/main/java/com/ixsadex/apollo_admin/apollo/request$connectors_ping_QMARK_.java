package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;



/** (defn connectors-ping? [service-data]): whether the connectors service is registered and answers a ping. */
public final class request$connectors_ping_QMARK_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.request", "ping");

    public Object invoke(Object service_data) {
        Object connectors = RT.get(service_data, "connectors");
        if (connectors == null) {
            return Boolean.FALSE;
        }
        return ((IFn) const__0.getRawRoot()).invoke(RT.map("connectors", connectors));
    }
}
