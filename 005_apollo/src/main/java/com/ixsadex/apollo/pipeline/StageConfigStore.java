/*
 * Abstract item store for StageConfig values with a Jackson reader and writer made from one
 * mapper. It adds a lookup that filters every stored config by its type name.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import java.util.ArrayList;
import java.util.Collection;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class StageConfigStore extends ItemStore<StageConfig> {

    private static final Logger LOG = LoggerFactory.getLogger(StageConfigStore.class);

    public StageConfigStore(String storePath, CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
        super(curator, metrics, storePath, ItemReaders.newJacksonReader(mapper, StageConfig.class), ItemWriters.newJacksonWriter(mapper, StageConfig.class));
    }

    /**
     * Walks getItems in order and returns a new list of matches. type must not be null. A config
     * whose type is null never matches, because equals is called on the argument.
     */
    public Collection<StageConfig> getStageConfigsForType(String type) {
        final Collection<StageConfig> set = new ArrayList<StageConfig>();
        for (StageConfig sc : getItems()) {
            final String t = sc.getType();
            if (type.equals(t)) {
                set.add(sc);
            }
        }
        return set;
    }
}
