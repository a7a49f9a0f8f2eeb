package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Index stage types and stored index stage configurations.
 */
@ServiceName("index-stages")
@Path("/index-stages")
public interface IndexStageClientResource extends AbstractStageClientResource {

  /** Runs the documents through the one stored stage and returns its output. */
  @POST
  @Path("instances/{id}/{collection}/test")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/*", "text/*"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON})
  List<PipelineDocument> testStage(@PathParam("id") String id, @PathParam("collection") String collectionId,
                                   List<PipelineDocument> docs) throws RESTError, IOException;
}
