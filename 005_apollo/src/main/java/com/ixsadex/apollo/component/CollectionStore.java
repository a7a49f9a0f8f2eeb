/*
 * Writable store for collection records under the same "/collections" path that
 * CollectionComponent reads. It is built from ItemStore with a Jackson reader and a Jackson writer
 * for Collection; CollectionManager uses it for its reads, writes and deletes.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Read-write store for collections.
 */
@Singleton
public class CollectionStore extends ItemStore<Collection> {

	@Inject
	public CollectionStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
		super(curator, metricRegistry, "/collections", ItemReaders.newJacksonReader(mapper, Collection.class),
						ItemWriters.newJacksonWriter(mapper, Collection.class));
	}

}
