/*
 * Creates, overwrites and deletes collections, keeping three things in step: the stored collection
 * record, the matching Solr collection, and a "default" query and index profile backed by
 * pipelines from other services. On create and overwrite, the Solr collection is checked or
 * created first and the record is written next. The default pipelines are ensured last, so a
 * pipeline failure reports a collection that is already saved. On delete, default features are
 * disabled through their callbacks, the search cluster cache is flushed and the record is removed.
 * Only after that is the Solr collection dropped, if the caller asks for it.
 */
package com.ixsadex.apollo.component;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.call.CallFactory;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.client.resources.IndexPipelineTemplateClientResource;
import com.ixsadex.apollo.client.resources.IndexProfileClientResource;
import com.ixsadex.apollo.client.resources.QueryPipelineClientResource;
import com.ixsadex.apollo.client.resources.QueryPipelineTemplateClientResource;
import com.ixsadex.apollo.client.resources.QueryProfileClientResource;
import com.ixsadex.apollo.common.PipelineConstants;
import com.ixsadex.apollo.common.error.CollectionErrors;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.Feature;
import com.ixsadex.apollo.common.models.FeatureSpec;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.solr.client.SolrAPIException;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.ixsadex.apollo.solr.client.SolrCloudClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Service that manages collections within Apollo. This is responsible for
 * generating the default pipelines and profiles that a collection needs to be operational.
 */
@Singleton
public class CollectionManager {
  static private final Logger LOG = LoggerFactory.getLogger(CollectionManager.class);
  private final CollectionStore collectionStore;
  private final SearchClusterComponent searchClusterComponent;
  private final ConfigurationComponent config;
  private final FeatureStore featureStore;
  private final CallFactory callFactory;
  private final ClientComponent clientComponent;

  /**
   * One or more ASCII letters, digits, underscores or hyphens: "sales_2-eu" matches, while "sales
   * eu" and "" do not; generated UUID ids always match.
   */
  private static final Pattern VALID_COLLECTION_NAME = Pattern.compile("^[A-Za-z0-9_-]+$");

  @Inject
  public CollectionManager(CollectionStore collectionStore,
                           SearchClusterComponent searchClusterComponent,
                           FeatureStore featureStore,
                           CallFactory callFactory, ConfigurationComponent config, ClientComponent clientComponent) {
    this.collectionStore = collectionStore;
    this.searchClusterComponent = searchClusterComponent;
    this.featureStore = featureStore;
    this.callFactory = callFactory;
    this.clientComponent = clientComponent;
    this.config = config;
  }

  public List<Collection> getCollections() {
    return collectionStore.getItems();
  }

  /**
   * Passes the store result through unchanged, so a missing id gives an absent pair rather than an
   * error.
   */
  public ItemReadStore.ItemAndVersion<Collection> getCollection(String collectionId) {
    ItemReadStore.ItemAndVersion<Collection> collection = collectionStore.getItem(collectionId);
    return collection;
  }

  /**
   * Same as the two-argument form with default pipeline creation turned on.
   */
  public ItemReadStore.ItemAndVersion<Collection> createCollection(Collection collection) throws RESTError {
    return createCollection(collection,true);
  }

  public ItemReadStore.ItemAndVersion<Collection> createCollection(Collection collection, boolean createPipelines) throws RESTError {
    // A missing id is replaced by a random UUID string before validation, so callers may post a
    // collection without one.
    if (collection.id == null) {
      collection = collection.newId(UUID.randomUUID().toString());
    }

    if (!VALID_COLLECTION_NAME.matcher(collection.id).matches()) {
      throw new RESTError(Response.Status.BAD_REQUEST, CollectionErrors.InvalidName, "Collection " + collection.id);
    }

    // A collection without its own commitWithin takes the configured Solr default.
    if (collection.commitWithin == null) {
      collection.commitWithin = config.solrCommitWithin;
    }

    // Solr is checked before the record is written, so a failed existence check or a failed Solr
    // create leaves the store untouched.
    maybeCreateSolrCollection(collection);
    // The record is written before the pipelines are created. If they fail, the error states that
    // the collection itself was created.
    int newVersion = collectionStore.putItem(collection.id, collection, -99, true);

    if (createPipelines) {
      try {
        this.ensureQueryPipelineExists(collection.id);
        this.ensureIndexPipelineExists(collection.id);
      } catch (RESTError | IOException e) {
        throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR,
                CollectionErrors.Unknown,
                "Collection " + collection.id + " created successfully, but failed to create default pipelines",
                e);
      }
    }

    return ItemReadStore.ItemAndVersion.of(collection, newVersion);
  }

  public ItemReadStore.ItemAndVersion<Collection> overwriteCollection(String collectionId, int version, Collection collection) throws RESTError {
    // A null id in the body is accepted and takes the URL id; only a different non-null id is
    // rejected.
    if (collection.id != null && !collection.id.equals(collectionId)) {
      throw new RESTError(Response.Status.BAD_REQUEST, Errors.General, "ID in entity does not match ID in URL");
    }

    collection = collection.newId(collectionId);
    maybeCreateSolrCollection(collection);
    // The caller's version is passed to the store with the write. Unlike create, default pipelines
    // are always ensured here.
    int newVersion = collectionStore.putItem(collectionId, collection, version);
    
    try {
      this.ensureQueryPipelineExists(collection.id);
      this.ensureIndexPipelineExists(collection.id);
    } catch (RESTError | IOException e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR,
              CollectionErrors.Unknown,
              "Collection " + collection.id + " updated successfully, but failed to create default pipelines",
              e);
    }

    return ItemReadStore.ItemAndVersion.of(collection, newVersion);
  }

  public void deleteCollection(String collectionId, Boolean deleteFromSolr, Boolean purge, int version) throws RESTError {
    ItemReadStore.ItemAndVersion<Collection> collection = collectionStore.getItem(collectionId);
    // A missing collection fails with NOT_FOUND before any feature, cache or store change is made.
    if (!collection.isPresent()) {
      LOG.debug("The Collection with id '{}' does not exist", collectionId);
      throw new RESTError(Response.Status.NOT_FOUND, CollectionErrors.NotExists, "The Collection with id '" + collectionId + "' does not exist");
    }

    // Only features named by the default feature specs are handled. Each one the collection has is
    // marked disabled, given the caller's purge flag, and sent to its callback. A callback failure
    // is logged and the loop moves on to the next feature.
    for (FeatureSpec spec : featureStore.listDefaultFeatures()) {
      Optional<Feature> feature = collection.get().getFeature(spec.name);
      if (feature.isPresent()) {
        feature.get().enabled = false;
        feature.get().params.put("purge", purge);

        try {
          this.runCallbackForFeature(spec.callback, feature.get());
        } catch (Throwable e) {
          LOG.error("Error while disabling feature " + feature.get().name + " for collection " + collectionId + ". " +
                  "Attempting to continue deleting this collection, but some data may be inconsistent", e);
        }
      }
    }

    // The search cluster component's state for this id is flushed before the record itself is
    // deleted.
    searchClusterComponent.flushCollectionId(collection.get().id);

    collectionStore.deleteItem(collection.get().id, version);

    // Any failure from here on is only logged, including the BAD_REQUEST raised for a non-cloud
    // client. The record is already gone, so the Solr delete can never make the method fail.
    if (deleteFromSolr) {
      try {
        // Solr configs are deleted along with the collection only when the collection names no
        // config set of its own.
        boolean deleteConfigs = collection.get().solrParams.collectionConfigName == null;
        SolrClient solrClient = searchClusterComponent.getSolrClientForSearchCluster(collection.get().searchClusterId);
        if (!(solrClient instanceof SolrCloudClient)) {
          throw new RESTError(Response.Status.BAD_REQUEST, CollectionErrors.UnsupportedOperationInNonCloudMode, "Deleting collections in standalone Solr server is not supported");
        }
        ((SolrCloudClient)solrClient).deleteCollection(collection.get().solrParams.name, deleteConfigs);
      } catch (Exception e) {
        String message = "Could not delete collection with id '" + collectionId + "' from Solr";
        LOG.warn(message, e);
      }
    }
  }

  /**
   * Makes sure the Solr collection behind a record exists, creating it on a cloud cluster when
   * needed. It fills defaults into collection.solrParams as it goes, so the stored record shows
   * the values that were used.
   */
  private void maybeCreateSolrCollection(Collection collection) throws RESTError {
    boolean needToCreate = false;

    // With no Solr name given, the Solr collection takes the collection id as its name.
    if (collection.solrParams.name == null) {
      collection.solrParams.name = collection.id;
    }

    SolrClient solrClient = searchClusterComponent.getSolrClientForSearchCluster(collection.searchClusterId);

    boolean exists;
    try {
      exists = solrClient.collectionExists(collection.solrParams.name);
    } catch (Exception e) {
      String message = "Could not check if collection " + collection.solrParams.name + " exists in Solr";
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, message, e);
    }

    if (!exists) {
      needToCreate = true;
    }

    SearchCluster sc = searchClusterComponent.getSearchCluster(collection);
    // An existing Solr collection is fine on any cluster, but only a cloud cluster may create a
    // missing one; otherwise BAD_REQUEST.
    if (needToCreate && !sc.isCloud()) {
      throw new RESTError(Response.Status.BAD_REQUEST, CollectionErrors.UnsupportedOperationInNonCloudMode, "Creating collections in standalone Solr server is not supported");
    }

    if (needToCreate) {
      SolrCloudClient solrCloudClient = (SolrCloudClient) solrClient;

      // With no shard count given, there is one shard per live node: 3 live nodes give 3 shards,
      // and 0 live nodes still give 1.
      if (collection.solrParams.numShards == null) {
        int numNodes = solrCloudClient.getSolrLiveNodesCache().getLiveNodes().size();
        if (numNodes == 0) {
          numNodes = 1;
        }
        collection.solrParams.numShards = numNodes;
      }
      if (collection.solrParams.replicationFactor == null) {
        collection.solrParams.replicationFactor = 1;
      }

      try {
        solrCloudClient.createCollection(collection.solrParams);
      } catch (Exception e) {
        LOG.warn("Could not create collection in Solr", e);
        // A SolrAPIException that carries a message passes that message on to the caller; any
        // other failure gets a generic text.
        if (e instanceof SolrAPIException && e.getMessage() != null) {
          throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e.getMessage(), e);
        } else {
          throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, "Could not create collection in Solr", e);
        }
      }
    }
  }


  /**
   * Needs the query pipeline, profile and template clients from ClientComponent. Any of them is
   * absent until its client factory is set up, and then this fails with INTERNAL_SERVER_ERROR.
   * When the collection has no "default" query profile, it builds a pipeline from the search
   * defaults template and links the profile to it. An existing "default" profile is left as it is,
   * so repeated calls change nothing.
   */
  private void ensureQueryPipelineExists(String collectionId) throws RESTError, IOException {

    LOG.info("Creating query pipeline for Collection "+collectionId);

    Optional<QueryPipelineClientResource> maybeQueryPipelineClient = clientComponent.getResourceClient(QueryPipelineClientResource.class);
    Optional<QueryProfileClientResource> maybeQueryProfileClient = clientComponent.getResourceClient(QueryProfileClientResource.class);
    Optional<QueryPipelineTemplateClientResource> maybeQueryTemplateClient = clientComponent.getResourceClient(QueryPipelineTemplateClientResource.class);

    if (!maybeQueryPipelineClient.isPresent()
            || !maybeQueryProfileClient.isPresent()
            || !maybeQueryTemplateClient.isPresent()) {
      String error = "Could not bootstrap pipelines/profiles for Collection '" + collectionId + "'";
      LOG.error(error);
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, CollectionErrors.Unknown, error);
    }

    QueryPipelineClientResource pipelineClient = maybeQueryPipelineClient.get();
    QueryProfileClientResource profileClient = maybeQueryProfileClient.get();
    QueryPipelineTemplateClientResource templateClient = maybeQueryTemplateClient.get();

    // create default query pipeline
    Map<String, String> profiles = profileClient.listProfiles(collectionId);
    boolean hasDefaultProfile = profiles.containsKey("default");

    if (!hasDefaultProfile) {
      // The template is fetched under the default pipeline id that PipelineConstants derives from
      // the collection id.
      Pipeline pipeline = templateClient.getSearchDefaultsTemplate(PipelineConstants.getDefaultPipelineForCollection(collectionId));
      Pipeline createdPipeline = pipelineClient.createPipeline(pipeline);
      LOG.info("Created Query Pipeline " + createdPipeline.getId() + " for Collection " + collectionId);
      // The profile points at the id of the template pipeline, not at the id returned by
      // createPipeline.
      profileClient.addProfile(collectionId, "default", pipeline.getId());
    }
  }

  /**
   * Index counterpart of ensureQueryPipelineExists, with the same availability check and the same
   * rule that an existing "default" profile is left alone.
   */
  private void ensureIndexPipelineExists(String collectionId) throws RESTError, IOException {

    LOG.info("Creating index pipeline for Collection " + collectionId);

    Optional<IndexPipelineClientResource> maybeIndexPipelineClient = clientComponent.getResourceClient(IndexPipelineClientResource.class);
    Optional<IndexProfileClientResource> maybeIndexProfileClient = clientComponent.getResourceClient(IndexProfileClientResource.class);
    Optional<IndexPipelineTemplateClientResource> maybeIndexTemplateClient = clientComponent.getResourceClient(IndexPipelineTemplateClientResource.class);

    if (!maybeIndexPipelineClient.isPresent()
            || !maybeIndexProfileClient.isPresent()
            || !maybeIndexTemplateClient.isPresent()) {
      String error = "Could not bootstrap pipelines/profiles for Collection '" + collectionId + "'";
      LOG.error(error);
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, CollectionErrors.Unknown, error);
    }

    IndexPipelineClientResource pipelineClient = maybeIndexPipelineClient.get();
    IndexProfileClientResource profileClient = maybeIndexProfileClient.get();
    IndexPipelineTemplateClientResource templateClient = maybeIndexTemplateClient.get();

    // create default pipeline / profile
    Map<String, String> profiles = profileClient.listProfiles(collectionId);

    if (!profiles.containsKey("default")) {
      // The pipeline id is the collection id plus "-default", for example "products" gives
      // "products-default".
      Pipeline pipeline = templateClient.getDefaultTemplate(collectionId+"-default");
      Pipeline createdPipeline = pipelineClient.createPipeline(pipeline);
      LOG.info("Created Index Pipeline " + createdPipeline.getId() + " for Collection " + collectionId);

      profileClient.addProfile(collectionId, "default", pipeline.getId());
    }
  }

  /**
   * Fills in the passed CallParams with a JSON content type and the feature as body, then executes
   * the call. Note that this changes the caller's CallParams object in place.
   */
  public void runCallbackForFeature(CallParams callParams, Feature feature) throws RESTError {
    callParams.headers.put("Content-Type", "application/json");
    callParams.entity = feature;

    try {
      Map<String, Object> resp = callFactory.buildCall(callParams).execute();
      // An "error" entry in the response is thrown here, but the catch below wraps it like any
      // other failure. Callers therefore always see a RESTError with INTERNAL_SERVER_ERROR and
      // "Could not run callback", with the real cause attached.
      if (resp.containsKey("error")) {
        throw (RESTError) resp.get("error");
      }
    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, "Could not run callback", e);
    }
  }

}
