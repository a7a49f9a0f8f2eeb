/*
 * Holds the Blob storage settings that Governator fills from keys under com.ixsadex.apollo.blobs,
 * with the assigned values as defaults. The Supplier fields are read through get() at each use,
 * and toString reads them the same way.
 */
package com.ixsadex.apollo.blob;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.netflix.governator.annotations.Configuration;

public class BlobConfiguration {
    @Configuration(value = "com.ixsadex.apollo.blobs.buffer.size.bytes", documentation = "How many bytes of the Blob to read in at once while writing")
    public Supplier<Integer> bufferSize = Suppliers.ofInstance(16777216);

    @Configuration(value = "com.ixsadex.apollo.blobs.max.size.bytes", documentation = "Maximum size in bytes for a Blob")
    public Supplier<Integer> maxSize = Suppliers.ofInstance(1073741824);

    @Configuration(value = "com.ixsadex.apollo.blobs.solr.collection", documentation = "The Solr collection to use for the Solr Blob backend")
    public String solrCollection = "system_blobs";

    @Configuration(value = "com.ixsadex.apollo.blobs.solr.read.batch.size", documentation = "The number of partial Blob chunks to read at once when reconstituting the Blob")
    public Supplier<Integer> readBatchSize = Suppliers.ofInstance(10);

    @Configuration(value = "com.ixsadex.apollo.blobs.solr.cleanup.interval.ms", documentation = "The interval in milliseconds that we clean up orphaned partial Blob chunks")
    public int cleanupIntervalMs = 1000 * 60 * 5; //5 min

    @Override
    public String toString() {
        return "BlobConfiguration{" +
            "bufferSize=" + bufferSize.get() +
            ", maxSize=" + maxSize.get() +
            ", solrCollection='" + solrCollection + '\'' +
            ", readBatchSize=" + readBatchSize.get() +
            ", cleanupIntervalMs=" + cleanupIntervalMs +
            '}';
    }
}
