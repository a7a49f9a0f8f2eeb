/*
 * Serves index-stage endpoints: per-type metrics drawn from the shared MetricRegistry, and a test
 * endpoint that pushes documents through one configured stage instance and returns what that stage
 * emits. Stage configs come from the IndexStageConfigStore handed to the parent, and stage
 * instances come from the IndexCamelPipeline. The collection named in the test path must be known
 * to CollectionComponent before any document is sent.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.IndexStageClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.util.TypeUtils;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.pipeline.AbstractStage;
import com.ixsadex.apollo.pipeline.PipelineErrors;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.IndexCamelPipeline;
import com.ixsadex.apollo.pipeline.index.IndexStageConfigStore;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentCollector;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@ServiceName("index-stages")
@Path("/index-stages")
public class IndexStageResource extends AbstractStageResource implements IndexStageClientResource {

    /**
     * Shared metric registry scanned on each metrics request; this class only reads from it.
     */
    private final MetricRegistry registry;
    /**
     * Kept with its concrete type because getStage and sendToStage are called here; the parent
     * receives the same instance.
     */
    private final IndexCamelPipeline camel;
    private final CollectionComponent collectionComponent;

    @Inject
    public IndexStageResource(final IndexCamelPipeline camel,
                              final IndexStageConfigStore store,
                              final CuratorServiceRegistryComponent serviceRegistry,
                              final HistoryStore historyStore,
                              final ConfigurationComponent config,
                              final ServletContext context,
                              final MetricRegistry registry,
                              final ObjectMapper mapper,
                              final CollectionComponent collectionComponent) throws Exception {
        super(camel, store, serviceRegistry, historyStore, config, mapper, context);
        this.registry = registry;
        this.camel = camel;
        this.collectionComponent = collectionComponent;
    }

    @GET
    @Path("{type}/metrics")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Metric> getStageMetrics(@PathParam("type") String type) throws RESTError {
        // A TreeMap, so the JSON response lists metric names in sorted order.
        final Map<String, Metric> metrics = new TreeMap<>();
        final String prefix = MetricRegistry.name("stages", "index", type);
        // Metrics under "stages.index.<type>.stage" are left out so only type-level metrics come
        // back. Matching stops at a name separator, so a type whose name starts with another
        // type's name, such as "foo" and "foobar", does not match the shorter prefix.
        final String negativePrefix = MetricRegistry.name("stages", "index", type, "stage");
        // Example for type "solr": "stages.index.solr" and "stages.index.solr.errors" are kept,
        // "stages.index.solr.stage.x" is dropped by the negative prefix, and
        // "stages.index.solrx.y" fails the dot check.
        for (Map.Entry<String, Metric> entry : registry.getMetrics().entrySet()) {
            if ((entry.getKey().equals(prefix) || entry.getKey().startsWith(prefix + "."))
                    && !entry.getKey().startsWith(negativePrefix)) {
                metrics.put(entry.getKey(), entry.getValue());
            }
        }
        // An unknown type yields an empty map, not a 404.
        return metrics;
    }

    /**
     * Test a server-hosted index-stage by pushing a set of PipelineDocuments through the stage
     * and returning the result.
     *
     * @throws RESTError if the stage or collection is unknown, or the stage fails
     */
    @Override
    @POST
    @Path("instances/{id}/{collection}/test")
    @Consumes({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON,
               "application/*", "text/*"})
    @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON})
    public List<PipelineDocument> testStage(@PathParam("id") String id,
                                            @PathParam("collection") String collectionId,
                                            List<PipelineDocument> docs)
            throws RESTError, IOException {
        // Looked up by instance id in the store inherited from the parent, so a missing id is
        // reported before any stage or collection work happens.
        ItemReadStore.ItemAndVersion<StageConfig> stageConfig = store.getItem(id);
        if (!stageConfig.isPresent()) {
            throw new RESTError(ClientResponse.Status.NOT_FOUND,
                                PipelineErrors.UnknownStage,
                                "Stage '" + id + "' does not exist");
        }
        // getStage maps the stored config to a stage instance. If the Optional comes back empty,
        // the else branch at the end answers 404 and puts the config in the message.
        Optional<AbstractStage> stage = TypeUtils.castable(camel.getStage(stageConfig.get()));
        if (stage.isPresent()) {

            // The collection is checked only after the stage resolves, so when both are wrong the
            // client sees the unknown-stage error.
            Optional<Collection> collection = collectionComponent.getCollection(collectionId);
            if (!collection.isPresent()) {
                throw new RESTError(ClientResponse.Status.NOT_FOUND,
                        com.ixsadex.apollo.common.error.Errors.General,
                        "Unknown collection " + collectionId);
            }

            try {
                // One collector gathers the output of every document, so the response combines the
                // results of all inputs into a single list.
                PipelineDocumentCollector collector = new PipelineDocumentCollector();
                for (PipelineDocument doc : docs) {
                    // Each document is sent separately with the same stage, config and a context
                    // map holding only the collection id. An empty list sends nothing.
                    camel.sendToStage((Stage) stage.get(),
                                      stageConfig.get(),
                                      doc,
                                      IndexCamelPipeline.DEFAULT_CALLBACK,
                                      Collections.singletonMap("collection", collectionId),
                                      collector);
                }
                return collector.getDocuments();
            } catch (Exception e) {
                // A failure while sending any single document aborts the whole test and discards
                // the collected results with a 500. The earlier RESTErrors are thrown outside this
                // try and keep their 404 status.
                throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR,
                                    com.ixsadex.apollo.common.error.Errors.General,
                                    e);
            }
        } else {
            throw new RESTError(ClientResponse.Status.NOT_FOUND,
                                PipelineErrors.UnknownStage,
                                "No stage found matching config '" + stageConfig + "'");
        }
    }
}
