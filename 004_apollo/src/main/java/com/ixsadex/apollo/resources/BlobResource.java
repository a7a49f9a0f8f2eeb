/*
 * Exposes BlobStore over JAX-RS under /blobs: it lists manifests, returns one manifest or a blob's
 * raw content, creates or replaces blobs from a raw body or a multipart form, and deletes blobs.
 * Every handler delegates to BlobStore and turns an IOException into a 500 RESTError. A missing
 * blob becomes a 404, and BlobTooLargeException becomes a request-entity-too-large error. Before
 * any bytes reach the store, uploads are checked against the Content-Length header, or the form
 * file size, and against blobConfig.maxSize. If-Match defaults to "0", and its numeric value goes
 * to the store on each write and delete.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.blob.BlobConfiguration;
import com.ixsadex.apollo.blob.BlobStore;
import com.ixsadex.apollo.client.resources.BlobClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.BlobErrors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Blob;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.ixsadex.apollo.rest.StatusHelper;
import com.ixsadex.apollo.solr.response.RawResponse;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataParam;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Singleton
@ServiceName("blobs")
@Path("/blobs")
public class BlobResource extends CuratorRegisteredResource implements BlobClientResource {
    private final BlobStore blobStore;
    private final BlobConfiguration blobConfig;

    /**
     * The container injects the servlet response, and getBlob sets headers on it directly because
     * the handler returns a RawResponse rather than a Response.
     */
    @Context
    private HttpServletResponse proxiedResponse;

    @Inject
    public BlobResource(final CuratorServiceRegistryComponent serviceRegistry,
                        final ConfigurationComponent config,
                        final HistoryStore historyStore,
                        final ServletContext context,
                        final BlobStore blobStore,
                        final BlobConfiguration blobConfig) throws Exception {
        super(serviceRegistry, historyStore, config, context);

        this.blobStore = blobStore;
        this.blobConfig = blobConfig;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Collection<Blob> listBlobManifests() throws RESTError {
        try {
            return blobStore.listBlobs();
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        }
    }

    @GET
    @Path("{id}/manifest")
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Blob getBlobManifest(@PathParam("id") String blobId) throws RESTError {
        try {
            Optional<Blob> blob = blobStore.getBlob(blobId);
            if (!blob.isPresent()) {
                // This RESTError is not an IOException, so it passes through the catch below and
                // reaches the client as a 404.
                throw new RESTError(Response.Status.NOT_FOUND, BlobErrors.NotExist);
            }
            return blob.get();
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        }
    }

    @javax.ws.rs.GET
    @Path("{id}")
    @Produces({"application/*", "text/*"})
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @Override
    public RawResponse getBlob(@PathParam("id") String blobId) throws RESTError {
        final Blob blob;
        try {
            final Optional<Blob> blobOptional = blobStore.getBlob(blobId);
            if (!blobOptional.isPresent()) {
                throw new RESTError(Response.Status.NOT_FOUND, BlobErrors.NotExist);
            }
            blob = blobOptional.get();
        }  catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        }

        // The ETag is the blob's version number as a weak tag (the true argument), the same kind
        // of numeric version the write and delete paths take from If-Match.
        final EntityTag t = new EntityTag(Long.toString(blob.getVersion()), true);
        proxiedResponse.setHeader(HttpHeaders.CONTENT_TYPE, blob.getContentType());
        proxiedResponse.setHeader(HttpHeaders.ETAG, t.toString());

        // The body is streamed from blob.open(), so content is read from the store only while the
        // response is written.
        return RawResponse.create(blob.open(), blob.getContentType(), Optional.<String>absent());
    }

    @javax.ws.rs.POST
    @Consumes("*/*")
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Blob postBlob(final @DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
                         final @DefaultValue("application/octet-stream") @HeaderParam("Content-Type") String contentType,
                         final @HeaderParam("Content-Length") Long contentLength,
                         final InputStream is) throws RESTError {
        // URL-encoded form bodies get a 406, because form uploads are handled by formUploadBlob,
        // which consumes multipart/form-data.
        if (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
            throw new RESTError(Response.Status.NOT_ACCEPTABLE, BlobErrors.General, "Please use multipart/form-data for form uploads");
        }

        // checkContentLength must run first: it turns a null header into a length-required error,
        // while checkEmptyContent unboxes the Long and would fail on null.
        checkContentLength(contentLength);
        checkEmptyContent(contentLength);

        // A random UUID id means every POST creates a new blob, unlike putBlob, where the caller
        // names the id.
        String blobId = UUID.randomUUID().toString();

        Blob blob = null;
        try {
            // orNull turns an absent result from the store into null, which is reported below as a
            // 500.
            blob = blobStore.putBlob(blobId, ifMatch.toLong(), contentType, is).orNull();
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        } catch (BlobStore.BlobTooLargeException e) {
            throw new RESTError(StatusHelper.REQUEST_ENTITY_TOO_LARGE, BlobErrors.TooLarge, "Blob is too large, max size is " + blobConfig.maxSize);
        }

        if (blob == null) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, new RuntimeException("Error putting the blob."));
        }

        return blob;
    }

    /**
     * Same checks and error mapping as postBlob, but it writes to the id given in the path, with
     * the If-Match version passed to the store.
     */
    @javax.ws.rs.PUT
    @Path("{id}")
    @Consumes("*/*")
    @Produces({MediaType.APPLICATION_JSON})
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @Override
    public Blob putBlob(@PathParam("id") String blobId,
                         final @DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
                         final @DefaultValue("application/octet-stream") @HeaderParam("Content-Type") String contentType,
                         final @HeaderParam("Content-Length") Long contentLength,
                         final InputStream is) throws RESTError {
        if (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
            throw new RESTError(Response.Status.NOT_ACCEPTABLE, BlobErrors.General, "Please use multipart/form-data for form uploads");
        }

        checkContentLength(contentLength);
        checkEmptyContent(contentLength);

        Blob blob = null;
        try {
            blob = blobStore.putBlob(blobId, ifMatch.toLong(), contentType, is).orNull();
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        } catch (BlobStore.BlobTooLargeException e) {
            throw new RESTError(StatusHelper.REQUEST_ENTITY_TOO_LARGE, BlobErrors.TooLarge, "Blob is too large, max size is " + blobConfig.maxSize);
        }

        if (blob == null) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, new RuntimeException("Error putting the blob."));
        }

        return blob;
    }

    /**
     * Rejects a declared length of zero or less with 400; it expects a non-null value, so it is
     * only called after checkContentLength.
     */
    private void checkEmptyContent(Long contentLength) throws RESTError {
        if (contentLength <= 0) {
            throw new RESTError(Response.Status.BAD_REQUEST, BlobErrors.NoContent, "Content is required");
        }
    }

    @javax.ws.rs.POST
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces({MediaType.APPLICATION_JSON})
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @Override
    public Blob formUploadBlob(@DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch,
                               @HeaderParam("Content-Length") Long contentLength,
                               final @FormDataParam("file") InputStream is,
                                @FormDataParam("file") final FormDataContentDisposition fileDetail,
                                @FormDataParam("file") final FormDataBodyPart bodyPart) throws RESTError {

        // Jersey passes null here when the form has no part named file.
        if (is == null) {
            throw new RESTError(Response.Status.BAD_REQUEST, BlobErrors.General, "Missing multipart/form-data body part named 'file'");
        }

        Long lengthToCheck;
        // Uses the size from the part's Content-Disposition when it is positive, and otherwise the
        // whole request's Content-Length, which also counts multipart headers and boundaries.
        // Unlike the raw upload paths, there is no empty-content check.
        if (fileDetail.getSize() > 0) {
            lengthToCheck = fileDetail.getSize();
        } else {
            lengthToCheck = contentLength;
        }
        checkContentLength(lengthToCheck);

        Blob blob = null;
        try {
            // The blob id is the uploaded file's name, and the content type is the file part's own
            // media type, not the multipart request type.
            blob = blobStore.putBlob(fileDetail.getFileName(), ifMatch.toLong(), bodyPart.getMediaType().toString(), is).orNull();
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        } catch (BlobStore.BlobTooLargeException e) {
            throw new RESTError(StatusHelper.REQUEST_ENTITY_TOO_LARGE, BlobErrors.TooLarge, "Blob is too large, max size is " + blobConfig.maxSize);
        }

        if (blob == null) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, new RuntimeException("Error putting the blob."));
        }

        return blob;
    }

    @javax.ws.rs.DELETE
    @Path("{id}")
    @Override
    public void deleteFile(@PathParam("id") String blobId,
                           @DefaultValue("\"0\"") @HeaderParam("If-Match") IfMatchHeader ifMatch) throws RESTError {
        try {
            // Only IOException is mapped here, and nothing turns a missing blob into a 404 on this
            // path.
            blobStore.deleteBlob(blobId, ifMatch.toLong());
        } catch (IOException e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, BlobErrors.IO, e);
        }
    }

    /**
     * A null length gives length-required, and a length above maxSize gives too-large; e.g. with
     * maxSize 1048576, 1048576 passes and 1048577 is rejected. The store's own
     * BlobTooLargeException, caught around each putBlob call, still applies to the bytes actually
     * sent.
     */
    protected void checkContentLength(Long contentLength) throws RESTError {
        if (contentLength == null) {
            throw new RESTError(StatusHelper.LENGTH_REQUIRED, BlobErrors.General, "Content-Length header is required");
        }

        if (contentLength > blobConfig.maxSize.get()) {
            throw new RESTError(StatusHelper.REQUEST_ENTITY_TOO_LARGE, BlobErrors.TooLarge, "Blob is too large, max size is " + blobConfig.maxSize.get());
        }
    }
}
