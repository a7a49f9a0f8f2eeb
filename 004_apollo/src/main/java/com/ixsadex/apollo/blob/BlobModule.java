/*
 * Binds the BlobStore interface to SolrBlobStore, so any injected BlobStore is the Solr
 * implementation.
 */
package com.ixsadex.apollo.blob;

import com.google.inject.AbstractModule;
import com.netflix.governator.annotations.AutoBindSingleton;

@AutoBindSingleton
public class BlobModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(BlobStore.class).to(SolrBlobStore.class);
    }
}
