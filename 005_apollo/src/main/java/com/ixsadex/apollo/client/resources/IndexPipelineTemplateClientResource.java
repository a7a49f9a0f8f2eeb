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
 * Templates for new index pipelines.
 */
@ServiceName("index-pipeline-templates")
@Path("/pipeline-templates/index")
public interface IndexPipelineTemplateClientResource {

  /** An unsaved default pipeline with the given id (a random one without). */
  @GET
  @Path("default")
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline getDefaultTemplate(@QueryParam("id") String id) throws RESTError;
}
