/*
 * Serves a starter index pipeline over HTTP: a GET on the default template returns a Pipeline
 * whose only stage is a default-valued Solr index stage config. The constructor builds a
 * SchemaValidator from the injected ObjectMapper. getDefaultTemplate asks that validator, through
 * unsafeNewDefaultStageConfig, for the default stage instance, and any instantiation failure
 * becomes a 500 RESTError.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.IndexPipelineTemplateClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Collections;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@ServiceName("index-pipeline-templates")
@Path("/pipeline-templates/index")
public class IndexPipelineTemplateResource extends CuratorRegisteredResource implements
                                                                            IndexPipelineTemplateClientResource {

    /**
     * Built once for the singleton resource and used on every template request to produce
     * default-valued stage configs.
     */
    private final SchemaValidator schemaValidator;

    @Inject
    public IndexPipelineTemplateResource(CuratorServiceRegistryComponent serviceRegistry,
                                         HistoryStore historyStore,
                                         ConfigurationComponent config,
                                         ServletContext context,
                                         ObjectMapper mapper) throws Exception {
        super (serviceRegistry, historyStore, config, context);
        schemaValidator = new SchemaValidator(mapper);
    }

    @Override
    @GET
    @Path("default")
    @Produces(MediaType.APPLICATION_JSON)
    public Pipeline getDefaultTemplate(
            @QueryParam("id") String id) throws RESTError {

        // Get a new random UUID if one was not given as a parameter
        if (id == null || id.isEmpty()) {
            // A missing id and an empty id both lead here, so each call without a usable id gets a
            // fresh id; for example, a call with ?id= receives a new random UUID string.
            id = UUID.randomUUID().toString();
        }

        // The template always holds exactly one stage, the Solr index stage config, wrapped in a
        // single-element list.
        return new Pipeline(id,
                            Collections.singletonList(
                                    unsafeNewDefaultStageConfig(SolrIndexStageConfig.class)
                            ));
    }

    /**
     * Create a new stage config instance. Use only when the class is guaranteed to be loadable and instantiable.
     *
     * @param clazz The class of the config, e.g. HttpEnrichingStageConfig.class
     * @return The instance of clazz
     * @throws RESTError if the config could not be instantiated
     */
    protected StageConfig unsafeNewDefaultStageConfig(Class<? extends StageConfig> clazz)
            throws RESTError {
        try {
            // Any exception from the validator, checked or unchecked, is caught below.
            return schemaValidator.newDefaultStageConfig(clazz);
        } catch (Exception e) {
            // The class name goes into the message and the cause is kept, so the client sees an
            // internal-server-error status naming the config that failed.
            throw new RESTError (Response.Status.INTERNAL_SERVER_ERROR,
                                 Errors.General,
                                 "Could not instantiate " + clazz.getName(),
                                 e);
        }
    }
}
