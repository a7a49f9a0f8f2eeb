/*
 * Declares the blob store's REST interface under /blobs: list manifests, read one manifest, fetch
 * the raw content, create with a random id, create or replace by id, upload a multipart form part,
 * and delete. The two POST methods share a path and differ only in what they consume, so Jersey
 * picks formUploadBlob for multipart/form-data and postBlob for any other body type. Each write
 * takes If-Match, parsed into an IfMatchHeader that defaults to "\"0\"" when the header is absent.
 * Content-Length is a Long that stays null when the request has no such header. Failures surface
 * as RESTError.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Blob;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.ixsadex.apollo.solr.response.RawResponse;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataParam;

import java.io.InputStream;
import java.util.Collection;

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
import javax.ws.rs.core.MediaType;

/**
 * The blob store: files kept in Solr, named by id.
 */
@ServiceName("blobs")
@Path("/blobs")
public interface BlobClientResource {

  /**
   * Manifests of every blob, as JSON, without their bytes.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Collection<Blob> listBlobManifests() throws RESTError;

  /**
   * Only the manifest of the given id, not its content.
   */
  @GET
  @Path("{id}/manifest")
  @Produces(MediaType.APPLICATION_JSON)
  Blob getBlobManifest(@PathParam("id") String blobId) throws RESTError;

  /** The content, with the blob's content type and its version as a weak ETag. */
  @GET
  @Path("{id}")
  @Produces({"application/*", "text/*"})
  RawResponse getBlob(@PathParam("id") String blobId) throws RESTError;

  /** Stores the body under a new random id. */
  @POST
  @Consumes("*/*")
  @Produces(MediaType.APPLICATION_JSON)
  Blob postBlob(@DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
                @DefaultValue("application/octet-stream") @HeaderParam("Content-Type") String contentType,
                @HeaderParam("Content-Length") Long contentLength,
                InputStream is) throws RESTError;

  /** Stores the body under the id, replacing the blob of that id. */
  @PUT
  @Path("{id}")
  @Consumes("*/*")
  @Produces(MediaType.APPLICATION_JSON)
  Blob putBlob(@PathParam("id") String blobId,
               @DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
               @DefaultValue("application/octet-stream") @HeaderParam("Content-Type") String contentType,
               @HeaderParam("Content-Length") Long contentLength,
               InputStream is) throws RESTError;

  /** Stores the form part "file" under its file name. */
  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  Blob formUploadBlob(@DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
                      @HeaderParam("Content-Length") Long contentLength,
                      @FormDataParam("file") InputStream is,
                      @FormDataParam("file") FormDataContentDisposition fileDetail,
                      @FormDataParam("file") FormDataBodyPart bodyPart) throws RESTError;

  /**
   * Deletes the blob of the id; like the writes, it defaults If-Match to "\"0\"" when the header
   * is absent.
   */
  @DELETE
  @Path("{id}")
  void deleteFile(@PathParam("id") String blobId,
                  @DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch) throws RESTError;
}
