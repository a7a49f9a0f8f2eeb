package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;

import javax.ws.rs.Path;

/**
 * Query pipeline definitions (the query pipelines service).
 */
@ServiceName("query-pipelines")
@Path("/query-pipelines")
public interface QueryPipelineClientResource extends AbstractPipelineClientResource {
}
