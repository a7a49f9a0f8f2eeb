package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.Pipeline;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Templates for new query pipelines.
 */
@ServiceName("query-pipeline-templates")
@Path("/pipeline-templates/query")
public interface QueryPipelineTemplateClientResource {

  /** An unsaved query pipeline with the default search stages and the given id. */
  @GET
  @Path("search-defaults")
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline getSearchDefaultsTemplate(@QueryParam("id") String id) throws RESTError;
}
