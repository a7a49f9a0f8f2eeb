package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Config of an extraction stage: its rules, applied in order. Subclasses declare the rules field
 * with its concrete type, so the schema describes the rules.
 */
public abstract class ExtractionConfig<R extends ExtractionRule> extends StageConfig {

    protected ExtractionConfig(String id, Boolean skip) {
        super(id, skip);
    }

    public abstract List<R> getRules();

    protected static <T> List<T> copyOf(List<T> rules) {
        return rules != null ? Collections.unmodifiableList(new ArrayList<T>(rules)) : null;
    }
}
