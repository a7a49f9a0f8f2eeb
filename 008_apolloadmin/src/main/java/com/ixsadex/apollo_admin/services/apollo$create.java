/*
 * Builds the ApolloService. It starts a new ZooKeeper client for zk-connect and creates and
 * initialises the service cache on it. It then makes an empty atom and lets routes/load! fill it
 * before the record is constructed around all three.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn create [zk-connect]): a ZooKeeper client, the Curator discovery cache of the API service's instances, and
 * the service data that apollo.routes/load! keeps current from them.
 */
public final class apollo$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.zk", "new-client");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.zk", "start-client");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.apollo", "create-and-init-service-cache");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.apollo.routes", "load!");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.services.apollo", "->ApolloService");

    public Object invoke(Object zk_connect) {
        Object client = ((IFn) const__1.getRawRoot()).invoke(((IFn) const__0.getRawRoot()).invoke(zk_connect));
        Object service_cache = ((IFn) const__2.getRawRoot()).invoke(client);
        // The same atom instance goes to load! and to the record, which is how the record sees
        // what load! writes into it.
        Atom service_data = new Atom(null);
        ((IFn) const__3.getRawRoot()).invoke(client, service_cache, service_data);
        return ((IFn) const__4.getRawRoot()).invoke(client, service_cache, service_data);
    }
}
