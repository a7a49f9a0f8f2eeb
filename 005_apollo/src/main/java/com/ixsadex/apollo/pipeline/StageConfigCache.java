/*
 * Abstract item cache for StageConfig values, read by a Jackson reader bound to the base
 * StageConfig class. The type information declared on StageConfig therefore decides which subclass
 * each stored item becomes.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemCache;
import com.ixsadex.apollo.store.ItemReaders;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class StageConfigCache extends ItemCache<StageConfig> {

    private static final Logger LOG = LoggerFactory.getLogger(StageConfigCache.class);

    public StageConfigCache(String storePath, CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
        super(curator, metrics, storePath, ItemReaders.newJacksonReader(mapper, StageConfig.class));
    }
}
