/*
 * Serves collection lookups from an item cache that the superclass builds over the "/collections"
 * path, using a Jackson reader to turn stored entries into Collection objects. Its methods only
 * forward to the inherited item methods. getCollection drops the version number that the cache
 * keeps next to each item.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.solr.client.SolrAPIException;
import com.ixsadex.apollo.store.ItemReaders;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Read-only cache of collections.
 */
@AutoBindSingleton
@Singleton
public class CollectionComponent extends ItemCache<Collection> {
  private static final Logger log = LoggerFactory.getLogger(CollectionComponent.class);


  @Inject
  public CollectionComponent(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    super(curator, metricRegistry, "/collections", ItemReaders.newJacksonReader(mapper, Collection.class));
  }

  public java.util.Collection<Collection> listCollections() throws IOException {
    return super.getItems();
  }

	public boolean hasCollection(String collectionId) {
		return super.hasItem(collectionId);
	}

	/**
	 * Unwraps the cached item and version pair, so callers get only the collection, or absent when
	 * no item is stored under the id.
	 */
	public Optional<Collection> getCollection(String id) throws IOException {
    ItemReadStore.ItemAndVersion<Collection> iv = getItem(id);
    if(iv.isPresent())
      return Optional.of(iv.get());

    return Optional.absent();
  }

  /**
   * The count comes from the size of the inherited listItems result.
   */
  public int getTotalCollectionCount() throws SolrAPIException, IOException {
    return super.listItems().size();
  }

}
