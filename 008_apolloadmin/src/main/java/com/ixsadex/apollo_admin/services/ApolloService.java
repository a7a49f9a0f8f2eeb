/*
 * Wraps the request functions of the apollo.request namespace as the Apollo protocol. Each method
 * derefs the service-data atom at call time and passes the current snapshot as the first argument.
 * Because the atom is read on every call rather than once at construction, changes written to it
 * after the record is built are seen by the next call.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.IDeref;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.apollo.Apollo;

/**
 * (defrecord ApolloService [client service-cache service-data] Apollo ...): calls on the API service, whose
 * instances and methods apollo.routes/load! keeps current in the service-data atom from Curator discovery.
 */
public final class ApolloService extends ServiceRecord implements Apollo {
    public static final Keyword CLIENT = RT.keyword(null, "client");
    public static final Keyword SERVICE_CACHE = RT.keyword(null, "service-cache");
    public static final Keyword SERVICE_DATA = RT.keyword(null, "service-data");
    public static final Var request_for = RT.var("com.ixsadex.apollo-admin.apollo.request", "request-for");
    public static final Var ping = RT.var("com.ixsadex.apollo-admin.apollo.request", "ping");
    public static final Var connectors_ping_QMARK_ = RT.var("com.ixsadex.apollo-admin.apollo.request", "connectors-ping?");

    public ApolloService(IPersistentMap fields) {
        super(fields);
    }

    /**
     * assoc and dissoc on the record go through here, so the result stays an ApolloService that
     * still answers Apollo calls.
     */
    protected ServiceRecord withFields(IPersistentMap fields) {
        return new ApolloService(fields);
    }

    private Object serviceData() {
        // If :service-data has been dissoc'ed, valAt yields nil and the deref throws
        // NullPointerException.
        return ((IDeref) valAt(SERVICE_DATA)).deref();
    }

    public Object request_for(Object service_name, Object service_method, Object request_method, Object opts) {
        return ((IFn) request_for.getRawRoot()).invoke(serviceData(), service_name, service_method, request_method, opts);
    }

    public Object connectors_ping() {
        return ((IFn) connectors_ping_QMARK_.getRawRoot()).invoke(serviceData());
    }

    public Object ping() {
        return ((IFn) ping.getRawRoot()).invoke(serviceData());
    }
}
