/*
 * Shared REST endpoints for the stage configurations of a Camel pipeline. They serve a JSON schema
 * for each stage type and let callers list, read, create, replace and delete stored stage
 * instances. Schemas come from the pipeline's mapping of type to config class through
 * SchemaGenerator, while instances live in the StageConfigStore. Every write follows one path:
 * make sure the entity has an ID, validate it, store it, then re-read it through getStageInstance
 * so the response carries the stored version as an ETag. Subclasses supply the pipeline, store and
 * mapper through the constructor and can use dereference to resolve stage references.
 */
package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.client.resources.AbstractStageClientResource;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.pipeline.AbstractCamelPipeline;
import com.ixsadex.apollo.pipeline.PipelineErrors;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.StageConfigStore;
import com.ixsadex.apollo.pipeline.StageRef;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaGenerator;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public abstract class AbstractStageResource
	extends CuratorRegisteredResource
	implements AbstractStageClientResource
{
	/**
	 * Pipeline that maps stage type names to their config classes and resolves stage references.
	 */
	protected final AbstractCamelPipeline<?, ?, ?> camel;
	protected final StageConfigStore store;
	protected final ObjectMapper mapper;
	protected final SchemaValidator validator;

	/**
	 * Injected per request by JAX-RS; getStageInstance writes the ETag header through it.
	 */
	@Context
	private HttpServletResponse response;

	@SuppressWarnings("unchecked")
	protected AbstractStageResource(AbstractCamelPipeline camel,
	                                final StageConfigStore store,
	                                final CuratorServiceRegistryComponent serviceRegistry,
	                                final HistoryStore historyStore,
	                                final ConfigurationComponent config,
	                                final ObjectMapper mapper,
	                                final ServletContext context) throws Exception
	{
		super(serviceRegistry, historyStore, config, context);

		this.camel = camel;
		this.store = store;
		this.mapper = mapper;
		// Built on the same mapper the resource uses when it rewrites IDs.
		this.validator = new SchemaValidator(mapper);
	}

	@Override
	@GET
	@Path("schema")
	@Produces(MediaType.APPLICATION_JSON)
	public Map<String, ObjectType> listStageSchemas() throws RESTError
	{
		// A linked map keeps the schemas in the order the pipeline lists its stage types.
		Map<String, ObjectType> schemas = new LinkedHashMap<String, ObjectType>();
		for (String type : this.camel.getStageTypes()) {
			schemas.put(type, SchemaGenerator.processObject(this.camel.getStageConfigForType(type)));
		}
		return schemas;
	}

	@Override
	@GET
	@Path("schema/{type}")
	@Produces(MediaType.APPLICATION_JSON)
	public ObjectType getStageSchema(@PathParam("type") String type) throws RESTError
	{
		@SuppressWarnings("unchecked")
		Class<? extends StageConfig> clazz = this.camel.getStageConfigForType(type);
		// An unknown type yields no config class, which is reported as 404.
		if (clazz == null) {
			throw new RESTError(Response.Status.NOT_FOUND,
			                    Errors.WebApplication,
			                    "No such stage type");
		}
		return SchemaGenerator.processObject(this.camel.getStageConfigForType(type));
	}

	@Override
	@GET
	@Path("instances")
	@Produces({MediaType.APPLICATION_JSON})
	public Collection<StageConfig> listStageInstances(@QueryParam("type") String type) throws RESTError
	{
		Collection<StageConfig> stages;

		// With no type filter, either absent or empty, every stored instance is returned.
		if (type == null || type.isEmpty()) {
			stages = this.store.getItems();
		} else {
			stages = this.store.getStageConfigsForType(type);
			// A type with no stored instances is an error only when the pipeline does not know it
			// either; a known type with no instances yields an empty collection.
			if (stages.isEmpty() && this.camel.getStageConfigForType(type) == null) {
				throw new RESTError(Response.Status.NOT_FOUND, PipelineErrors.UnknownStageType);
			}
		}

		return stages;
	}

	@Override
	@GET
	@Path("instances/{id}")
	@Produces({MediaType.APPLICATION_JSON})
	public StageConfig getStageInstance(@PathParam("id") String id) throws RESTError
	{
		ItemReadStore.ItemAndVersion<StageConfig> stage = this.store.getItem(id);

		if (stage.isPresent()) {
			// Weak ETag built from the store version, e.g. version 3 gives W/"3", which clients
			// can send back in If-Match.
			EntityTag t = new EntityTag(Integer.toString(stage.version()), true);
			this.response.addHeader("ETag", t.toString());
			return stage.get();
		} else {
			throw new RESTError(ClientResponse.Status.NOT_FOUND, PipelineErrors.UnknownStage,
				"AbstractStage '" + id + "' does not exist");
		}
	}

	@Override
	@DELETE
	@Path("instances/{id}")
	public void deleteStageInstance(@PathParam("id") String id,
	                                @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch)
		throws RESTError
	{
		// Existence is checked first so an unknown ID gets a 404; the result of the versioned
		// delete that follows does not change the response.
		if (!this.store.hasItem(id)) {
			throw new RESTError(ClientResponse.Status.NOT_FOUND, PipelineErrors.UnknownStage,
				"AbstractStage '" + id + "' does not exist");
		}

		if (!this.store.deleteItem(id, ifMatch.toInt())) {
			// a failed delete is ignored
		}
	}

	@Override
	@PUT
	@Path("instances/{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	public StageConfig createOrUpdateStageInstance(@PathParam("id") String id,
	                                               @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
	                                               StageConfig stage)
		throws RESTError
	{

		// An ID in the body must match the URL; a body without an ID is accepted and receives the
		// URL's ID below.
		if (stage.getId() != null && stage.getId().isPresent() && !stage.getId().get().equals(id)) {
			throw new RESTError(Response.Status.BAD_REQUEST, Errors.General,
			                    "ID in entity does not match ID in URL");
		}
		if (id == null) {
			throw new RESTError(Response.Status.BAD_REQUEST, Errors.General,
			                    "ID must not be null");
		}

		// Set the ID
		if (stage.getId() == null || !stage.getId().isPresent()) {
			// newId builds a new StageConfig that carries the URL's ID, using the mapper; an
			// IOException there becomes a 500.
			try {
				stage = StageConfig.newId(this.mapper, stage, id);
			} catch (IOException e) {
				this.log.error("Problem setting error on StageConfig: ", e);
				throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR,
				                    Errors.JsonUnknown,
				                    "Error setting ID on StageConfig");
			}
		}

		// Validation runs after the ID is set, so the entity that gets checked is the one that
		// gets stored.
		this.validator.validateStageConfig(stage);

		// The If-Match version is passed to the store; when the header is absent, its default
		// quoted value is parsed instead. Re-reading afterwards returns the stored entity together
		// with its new ETag.
		this.store.putItem(id, stage, ifMatch.toInt());
		return getStageInstance(stage.getId().get());
	}

	@Override
	@POST
	@Path("instances")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	public StageConfig createStage(StageConfig stageConfig)
		throws RESTError
	{

		// Set a random ID
		if (stageConfig.getId() == null || !stageConfig.getId().isPresent()) {
			// Only entities without an ID get a random UUID; an ID supplied by the client is kept
			// as it is.
			try {
				stageConfig = StageConfig.newId(this.mapper, stageConfig, UUID.randomUUID().toString());
			} catch (IOException e) {
				this.log.error("Problem setting error on StageConfig: ", e);
				throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR,
				                    Errors.JsonUnknown,
				                    "Error setting ID on StageConfig");
			}
		}

		this.validator.validateStageConfig(stageConfig);

		// Stored under its own ID with the fixed version argument and flag shown; the response
		// comes from a fresh read so it carries the ETag.
		this.store.putItem(stageConfig.getId().get(), stageConfig, -99, true);
		return getStageInstance(stageConfig.getId().get());
	}

	protected StageConfig dereference(StageRef stageConfig)
		throws RESTError
	{

		try {
			// Translates the pipeline's unknown-stage exception into a 404 that names the
			// reference.
			return this.camel.dereference(stageConfig);
		} catch (AbstractCamelPipeline.UnknownStageException e) {
			throw new RESTError(ClientResponse.Status.NOT_FOUND, PipelineErrors.UnknownStage,
				"Could not find stageConfig referenced by '" + stageConfig + "'. " +
				"Make sure the id field refers to a " +
				"valid stage instance.");
		}
	}
}
