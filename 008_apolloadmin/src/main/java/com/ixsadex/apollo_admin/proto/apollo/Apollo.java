/*
 * A type implementing these three methods satisfies the protocol directly, without an extension.
 */
package com.ixsadex.apollo_admin.proto.apollo;

/** The interface behind protocol com.ixsadex.apollo-admin.proto.apollo/Apollo. */
public interface Apollo {
    Object request_for(Object service_name, Object service_method, Object request_method, Object opts);
    Object connectors_ping();
    Object ping();
}
