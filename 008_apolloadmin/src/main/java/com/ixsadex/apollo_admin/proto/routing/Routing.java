package com.ixsadex.apollo_admin.proto.routing;

/** The interface behind protocol com.ixsadex.apollo-admin.proto.routing/Routing. */
public interface Routing {
    Object get_service_mappings();
    Object identify(Object request);
}
