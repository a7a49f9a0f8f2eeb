/*
 * Abstract item store for Pipeline values that gives the superclass both a reader and a writer,
 * each built from the same ObjectMapper for the Pipeline class.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public abstract class PipelineStore extends ItemStore<Pipeline> {

    public PipelineStore(String storePath, CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
        // storePath moves to third place in the superclass call, after curator and metrics.
        super(curator, metrics, storePath, ItemReaders.newJacksonReader(mapper, Pipeline.class), ItemWriters.newJacksonWriter(mapper, Pipeline.class));
    }
}
