package com.ixsadex.apollo.pipeline.index.stages;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.LoggingIndexStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 *  This class can be defined as the implementation of the <code>Stage</code> that is used for debugging the <code>Pipeline</code>.
 */
@Stage
public class LoggingIndexStage extends SimpleIndexStage<LoggingIndexStageConfig> {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingIndexStage.class);
    private final ObjectMapper mapper;

    /**
     * The ObjectMapper is injected so the stage shares the configured mapper rather than building
     * its own.
     */
    @Inject
    public LoggingIndexStage(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Processes a <code>PipelineDocument</code> and logs the contents of the document.
     *
     * @param context   The context of the <code>Pipeline</code> being executed
     * @param config    The config of the <code>Pipeline</code> being executed
     * @param message   The message being processed
     */
    @Override
    public PipelineDocument process(PipelineContext context, LoggingIndexStageConfig config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {
        // The stage reports the document before logging, so the callback sees it even if
        // serialization below throws.
        callback.report(message, "info", this, context, config);
        // Detailed mode serializes the whole document with Jackson and also prints the context;
        // otherwise only the document id is logged, which keeps log volume small.
        if (config.getDetailed()) {
            LOG.info("Formatted message: " + mapper.writeValueAsString( message ) );
            LOG.info("message: " + message + ", context: " + context);
        } else {
            LOG.info("message: " + message.getId());
        }
        // The document is returned unchanged; this stage only observes.
        return message;
    }

    @Override
    public Class<LoggingIndexStageConfig> getStageConfigClass() {
        return LoggingIndexStageConfig.class;
    }
}
