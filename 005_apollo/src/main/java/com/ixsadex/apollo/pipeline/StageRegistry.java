package com.ixsadex.apollo.pipeline;

import com.google.common.base.Optional;

/**
 * A registry of stages that can be looked up by their {@link StageConfig}.
 */
public interface StageRegistry<T extends AbstractStage> {
    
    /**
     * Stages are registered here and later looked up by their StageConfig.
     */
    public void registerStage(T stage);
    
    /**
     * An absent value means no registered stage fits the given config.
     */
    public Optional<T> getStage(StageConfig cfg);
    
}
