package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;

import javax.ws.rs.Path;

/**
 * Query profiles of a collection (the query profiles service).
 */
@ServiceName("query-profiles")
@Path("/collections/{collection}/query-profiles")
public interface QueryProfileClientResource extends AbstractProfileClientResource {
}
