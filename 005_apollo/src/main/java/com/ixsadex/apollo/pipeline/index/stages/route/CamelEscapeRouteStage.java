/*
 * Passes documents through unchanged: process returns the incoming document and ignores context,
 * config and callback, while getStageConfigClass binds the stage to CamelEscapeRouteConfig.
 */
package com.ixsadex.apollo.pipeline.index.stages.route;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.route.CamelEscapeRouteConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

@Stage
public class CamelEscapeRouteStage extends SimpleIndexStage<CamelEscapeRouteConfig> {

    @Override
    public PipelineDocument process(PipelineContext context, CamelEscapeRouteConfig config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {
        return message;
    }

    @Override
    public Class<CamelEscapeRouteConfig> getStageConfigClass() {
        return CamelEscapeRouteConfig.class;
    }
}
