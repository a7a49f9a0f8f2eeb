package com.ixsadex.apollo.blob;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.models.Blob;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Store large files as discrete parts
 */
public interface BlobStore {

    /**
     * List all the Blobs currently stored
     */
    Collection<Blob> listBlobs() throws IOException;

    /**
     * Get the particular Blob
     */
    Optional<Blob> getBlob(String name) throws IOException;

    /**
     * Streams the content into parts, then writes a manifest that points to them. The version is
     * only used in error messages.
     */
    Optional<Blob> putBlob(String name, long version, String contentType, InputStream is) throws IOException, BlobTooLargeException;

    /**
     *
     * @param name the Blob name
     * @param version the version of the Blob
     * @throws IOException if there was a problem deleting the Blob
     */
    void deleteBlob(String name, long version) throws IOException;

    /**
     * Thrown when the bytes read so far exceed the configured maximum blob size.
     */
    static class BlobTooLargeException extends Exception {
        /**
         * Create a new exception with the given message
         *
         * @param msg The message defining this exception
         */
        public BlobTooLargeException(String msg) {
            super(msg);
        }
    }
}
