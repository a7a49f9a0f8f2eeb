/*
 * Declares the searchCluster REST calls that list, read, create, replace and delete Solr cluster
 * records, plus the record's schema and per-node system info. Create and replace take a validate
 * query flag. Replace and delete take an If-Match header; when the header is absent it defaults to
 * the quoted string "-1" before it is parsed into IfMatchHeader.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.ixsadex.apollo.solr.client.InfoAPI;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The Solr installations Apollo uses.
 */
@ServiceName("searchCluster")
@Path("/searchCluster")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface SearchClusterClientResource {

  /**
   * The literal _schema path sits beside the {id} template; JAX-RS prefers the literal match, so
   * GET _schema reaches this method and is not read as a cluster id.
   */
  @GET
  @Path("_schema")
  ObjectType getSchema() throws RESTError;

  /**
   * GET on the bare resource path; every stored cluster is returned as one JSON list.
   */
  @GET
  List<SearchCluster> listSearchClusters() throws RESTError;

  /**
   * Any path segment other than _schema is taken as the cluster id.
   */
  @GET
  @Path("{id}")
  SearchCluster getSearchCluster(@PathParam("id") String id) throws RESTError;

  /** validate=false skips the check against the live cluster. */
  @POST
  SearchCluster createSearchCluster(SearchCluster cluster, @QueryParam("validate") Boolean validate) throws RESTError;

  /**
   * The id in the path picks the record, and the If-Match header is turned into an IfMatchHeader;
   * the body's cluster is what gets stored.
   */
  @PUT
  @Path("{id}")
  SearchCluster createOrUpdateSearchCluster(@PathParam("id") String id,
                                            @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
                                            SearchCluster cluster, @QueryParam("validate") Boolean validate)
      throws RESTError;

  /**
   * Takes the same If-Match header and default as the PUT above; there is no body and nothing is
   * returned.
   */
  @DELETE
  @Path("{id}")
  void deleteSearchCluster(@PathParam("id") String id,
                           @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch) throws RESTError;

  /** Solr system info of one node (nodeName), of every node (all) or of any one node. */
  @GET
  @Path("{id}/systemInfo")
  Map<String, InfoAPI.SystemInfo> getSystemInfo(@PathParam("id") String id, @QueryParam("nodeName") String nodeName,
                                                @QueryParam("all") Boolean allNodes) throws RESTError;
}
