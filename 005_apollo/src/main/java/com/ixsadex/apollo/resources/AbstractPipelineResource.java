/*
 * Exposes create, read, update, delete and refresh of pipelines over REST, keeping the definitions
 * in a PipelineStore and telling the Camel runtime when a pipeline is removed or refreshed.
 * getPipeline is the single read path: every write ends by calling it, so each response returns
 * the stored pipeline and carries an ETag built from its store version. Writes first run every
 * stage config through the SchemaValidator and then hand the store a version. That version comes
 * from the If-Match header, or is fixed for a POST. Delete and refresh look the pipeline up first,
 * so an unknown id yields 404 before the store or Camel is touched.
 */
package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.client.resources.AbstractPipelineClientResource;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore.ItemAndVersion;
import com.ixsadex.apollo.pipeline.AbstractCamelPipeline;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.PipelineErrors;
import com.ixsadex.apollo.pipeline.PipelineStore;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.ixsadex.apollo.rest.Stateful;

import java.util.Collection;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;

import shaded.org.codehaus.jackson.map.ObjectMapper;

import static com.sun.jersey.api.client.ClientResponse.Status.BAD_REQUEST;
import static com.sun.jersey.api.client.ClientResponse.Status.INTERNAL_SERVER_ERROR;
import static com.sun.jersey.api.client.ClientResponse.Status.NOT_FOUND;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

public abstract class AbstractPipelineResource extends CuratorRegisteredResource implements AbstractPipelineClientResource {
	private final AbstractCamelPipeline camel;
	protected final PipelineStore store;
	protected final SchemaValidator validator;

	/**
	 * Injected per request by JAX-RS; getPipeline writes the ETag header here, so any method that
	 * ends by calling it also emits that header.
	 */
	@Context
	private HttpServletResponse response;

	public AbstractPipelineResource(AbstractCamelPipeline camel, PipelineStore store,
			CuratorServiceRegistryComponent serviceRegistry,
			HistoryStore historyStore,
			ConfigurationComponent config,
			ObjectMapper mapper,
			ServletContext context) throws Exception {
		super(serviceRegistry, historyStore, config, context);
		this.camel = camel;
		this.store = store;
		this.validator = new SchemaValidator(mapper);
	}

	@Override
	@GET
	@Produces(APPLICATION_JSON)
	public Collection<Pipeline> listPipelines() throws RESTError {
		return store.getItems();
	}

	@Override
	@GET
	@Path("{id}")
	@Produces(APPLICATION_JSON)
	public Pipeline getPipeline(@PathParam("id") String id) throws RESTError {
		final ItemAndVersion<Pipeline> pipeline = store.getItem(id);

		if (pipeline.isPresent()) {
			// The second argument makes the tag weak, so store version 3 is sent as W/"3"; clients
			// echo that value back in If-Match on PUT and DELETE.
			EntityTag t = new EntityTag(Integer.toString(pipeline.version()), true);
			response.addHeader(HttpHeaders.ETAG, t.toString());
			return pipeline.get();
		} else {
			throw new RESTError(NOT_FOUND, PipelineErrors.UnknownPipeline, "Pipeline '" + id + "' does not exist");
		}

	}

	@Override
	@POST
	@Consumes(APPLICATION_JSON)
	@Produces(APPLICATION_JSON)
	public Pipeline createPipeline(Pipeline pipeline) throws RESTError {
		// A POST body may omit its id; newId returns a pipeline carrying a fresh random UUID,
		// which is why the parameter is reassigned.
		if (!pipeline.id.isPresent()) {
			pipeline = pipeline.newId(UUID.randomUUID().toString());
		}
		// Each stage is validated before anything is written, so validation runs on the whole
		// pipeline ahead of the store call.
		for (StageConfig stageConfig : pipeline.getStages()) {
			validator.validateStageConfig(stageConfig);
		}
		store.putItem(pipeline.id.get(), pipeline, -99, true);
		// Re-reading returns the pipeline as stored and adds its ETag, rather than echoing the
		// request body.
		return getPipeline(pipeline.getId());
	}

	@Override
	@DELETE
	@Path("{id}")
	public void deletePipeline(@PathParam("id") String id, @HeaderParam(HttpHeaders.IF_MATCH) @DefaultValue("\"-1\"") IfMatchHeader ifMatch) throws RESTError {
		// Looks the pipeline up first, so an unknown id gives 404 here; the object is kept because
		// Camel needs it once the store entry is gone.
		final Pipeline pipeline = getPipeline(id);
		// With no If-Match header the default "-1" is used; toInt turns the header into the
		// version the store checks against.
		if (store.deleteItem(id, ifMatch.toInt())) {
			try {
				camel.removePipeline(pipeline);
			} catch (Exception e) {
				throw new RESTError(INTERNAL_SERVER_ERROR, PipelineErrors.PipelineRuntimeError, "Pipeline could not be stopped", e);
			}
		} else {
			// A false result from deleteItem is reported as a 500, not a 404, because the pipeline
			// was just found above.
			throw new RESTError(INTERNAL_SERVER_ERROR, PipelineErrors.Unknown, "Pipeline was not deleted");
		}
	}

	@Override
	@PUT
	@Path("{id}")
	@Consumes(APPLICATION_JSON)
	@Produces(APPLICATION_JSON)
	public Pipeline createOrUpdatePipeline(@PathParam("id") String id, @HeaderParam(HttpHeaders.IF_MATCH) @DefaultValue("\"-1\"") IfMatchHeader ifMatch, Pipeline pipeline) throws RESTError {
		// An id in the body is optional, but if present it must equal the path id; e.g. path "a"
		// with body id "b" gives 400.
		if (pipeline.id.isPresent() && !pipeline.id.get().equals(id)) {
			throw new RESTError(BAD_REQUEST, Errors.General, "ID in JSON payload must match ID in URI path");
		}
		// Always stamps the path id, so a body without an id takes it from the URI.
		pipeline = pipeline.newId(id);
		for (StageConfig stageConfig : pipeline.getStages()) {
			validator.validateStageConfig(stageConfig);
		}
		// The If-Match value, or "-1" by default, is passed as the expected version for the write.
		store.putItem(id, pipeline, ifMatch.toInt());
		return getPipeline(pipeline.getId());
	}

	@Override
	@PUT
	@Path("{id}/refresh")
	@Stateful(collectAll = true)
	public void refreshPipeline(@PathParam("id") String id) throws RESTError {
		// Reuses getPipeline so a missing id fails with 404 before Camel is asked to refresh
		// anything.
		final Pipeline pipeline = getPipeline(id);
		try {
			camel.refreshPipeline(pipeline);
		} catch (Exception e) {
			throw new RESTError(INTERNAL_SERVER_ERROR, PipelineErrors.PipelineInitError, "Pipeline could not be refreshed", e);
		}
	}
}
