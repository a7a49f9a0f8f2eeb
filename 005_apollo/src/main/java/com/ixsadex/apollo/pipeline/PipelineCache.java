/*
 * Specializes the item cache for Pipeline values by giving it a reader built with
 * ItemReaders.newJacksonReader from the supplied ObjectMapper and the Pipeline class.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemCache;
import com.ixsadex.apollo.store.ItemReaders;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class PipelineCache extends ItemCache<Pipeline> {

    public PipelineCache(String storePath, CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
        // The superclass takes storePath third, after curator and metrics, not first as this
        // constructor does.
        super(curator, metrics, storePath, ItemReaders.newJacksonReader(mapper, Pipeline.class));
    }
}
