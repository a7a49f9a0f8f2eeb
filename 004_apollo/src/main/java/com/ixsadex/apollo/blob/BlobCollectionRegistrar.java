/*
 * Makes sure the Solr collection named by BlobConfiguration.solrCollection exists for Blob
 * storage, and prepares it when it does not. The @WhenReady hook init hands off to
 * createFilestoreCollection. That method looks the collection up and, if it is missing, creates
 * it, changes its configuration, adds a binary raw-data field and reloads it. If the collection
 * already exists on a search cluster other than the configured one, only a warning is logged.
 * Errors from the lookup and from the creation steps are logged, not rethrown.
 */
package com.ixsadex.apollo.blob;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.CollectionManager;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.DefaultSearchClusterRegistrar;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.solr.client.models.SolrField;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class BlobCollectionRegistrar {
    private static final Logger LOG = LoggerFactory.getLogger(BlobCollectionRegistrar.class);
    private final ConfigurationComponent configurationComponent;
    private final CollectionManager collectionManager;
    private final BlobConfiguration blobConfig;

    @Inject
    public BlobCollectionRegistrar(CollectionManager collectionManager, ConfigurationComponent configurationComponent, BlobConfiguration blobConfig) {
        this.configurationComponent = configurationComponent;
        this.collectionManager = collectionManager;
        this.blobConfig = blobConfig;
    }

    @WhenReady
    public void init(CollectionComponent collectionComponent, SearchClusterComponent searchClusterComponent, DefaultSearchClusterRegistrar.DefaultSearchCluster defaultSearchCluster) throws Exception, RESTError {
        createFilestoreCollection(collectionComponent, searchClusterComponent);
    }

    /**
     * Reads the target cluster name from configuration, looks up the collection and creates it if
     * the lookup found nothing.
     */
    public void createFilestoreCollection(CollectionComponent collectionComponent, SearchClusterComponent searchClusterComponent) {
        String collectionName = blobConfig.solrCollection;
        // The cluster name is read from the "com.ixsadex.apollo.blobs" configuration subset and
        // falls back to "default" when unset.
        String searchClusterName = (String) ConfigurationComponent.getPropertyFromConfigurations("clusterName", "default", new Configuration[]{configurationComponent.getConfiguration().subset("com.ixsadex.apollo.blobs")});
        // Starts as absent, so a lookup that fails with IOException is treated like a missing
        // collection and leads to a creation attempt.
        Optional<Collection> coll = Optional.absent();
        try {
            coll = collectionComponent.getCollection(collectionName);
        } catch (IOException e) {
            LOG.error("Error while trying to verify collection '" + collectionName + "'", e);
        }
        if (!coll.isPresent()) {
            try {
                Collection collection = new Collection(collectionName, new Date(), searchClusterName, -1, null);
                collectionManager.createCollection(collection, false);
                // A client that is not a SolrCloudClient fails this cast, and the
                // ClassCastException is caught and logged below.
                SolrCloudClient solrClient = (SolrCloudClient) searchClusterComponent.getSolrClientForCollection(collectionName);
                // The cache and schema API changes are made in the ZooKeeper configuration, so the
                // reload after them is needed before the schema API call can work.
                solrClient.getZkConfManager().disableDocumentCache(collectionName);
                solrClient.getZkConfManager().enableSchemaApi(collectionName);
                solrClient.reloadCollection(collectionName);
                // Adds the binary field that SolrBlobStore.putBlob writes chunk bytes into, then
                // reloads again so the new field is in use.
                solrClient.getSchemaAPI().addField(collectionName, new SolrField(SolrBlobStore.RAWDATA, "binary", false, true, false));
                solrClient.reloadCollection(collectionName);
            } catch (Exception | RESTError e) {
                LOG.error("Error while creating file store collection '" + collectionName + "': ", e);
                return;
            }
        }
        //todo move to the new search cluster
        if (coll.isPresent() && coll.get().searchClusterId != null && searchClusterName != null && !coll.get().searchClusterId.equals(searchClusterName)) {
            LOG.warn("File store collection '" + collectionName + "' is supposed to be on search cluster '" + searchClusterName + "' but it is on '" + coll.get().searchClusterId + "'." +
                " Collection moving is not yet implemented; delete the collection via the collection API and recreate.");
        }
    }
}
