package com.ixsadex.apollo.pipeline.index.stages.route;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.route.ApolloStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.startup.WhenReady;

import java.util.Collections;

/**
 * The Apollo stage which uses the client library to index
 * the document into a further pipeline. A collection set on the stage conf
 * overrides the one in the context; the pipeline from the stage conf is
 * used only when the context has none.
 * If no collection and pipeline is set on the stage conf then the collection and pipeline
 * will default to the same pipeline and collection the document is
 * currently in.
 */
@Stage
public class ApolloStage extends SimpleIndexStage<ApolloStageConfig> {

    /**
     * Stays null until init runs; process fails with IllegalStateException until then.
     */
    private IndexPipelineClientResource client;

    @Inject
    public ApolloStage(ClientComponent clientComponent) throws Exception {
        // The component is only checked here so that construction fails early when the client
        // layer is absent.
        if (clientComponent == null)
            throw new Exception("ClientComponent not available");
    }

    @WhenReady
    public void init(IndexPipelineClientResource indexPipelineClientResource) {
        client = indexPipelineClientResource;
    }

    @Override
    public PipelineDocument process(PipelineContext context, ApolloStageConfig config, PipelineDocument doc, StageCallback<PipelineDocument> callback) throws Exception {
        // The events* values are read but do not affect the request sent below.
        String ctxCollection = (String) context.getProperty("collection");
        String ctxPipeline = (String) context.getProperty("pipeline");

        String eventsPipeline = (String) context.getProperty("eventsPipeline");
        String eventsCollection = (String) context.getProperty("eventsCollection");
        Object eventTypes = context.getProperty("eventTypes");

        // A collection in the stage config wins over the context, whereas the pipeline from the
        // config is only a fallback when the context has none.
        if (config.getCollection() != null) {
            ctxCollection = config.getCollection();
        }

        if (ctxPipeline == null)
            ctxPipeline = config.getPipeline();

        if (ctxPipeline == null)
            throw new Exception("'pipeline' parameter missing in context and in stage config.");

        Exception err = null;
        if (client != null) {
            try {
                // The document is sent as a one-element list, and the call runs synchronously
                // inside this stage.
                client.indexPipelineDocument(
                        ctxPipeline,
                        ctxCollection,
                        false,
                        false,
                        false,
                        null,
                        null,
                        null,
                        Collections.singletonList(doc),
                        null);
            } catch (RESTError er) {
                // RESTError is wrapped so callers always receive a plain Exception, with the REST
                // error kept as the cause.
                err = new Exception(er);
            } catch (Exception e) {
                err = e;
            }
            if (err != null) {
                throw err;
            }
        } else {
            throw new IllegalStateException("Index pipeline resource is not yet available");
        }


        return doc;
    }

    @Override
    public Class<ApolloStageConfig> getStageConfigClass() {
        return ApolloStageConfig.class;
    }

}
