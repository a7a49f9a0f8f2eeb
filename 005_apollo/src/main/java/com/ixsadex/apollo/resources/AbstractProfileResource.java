/*
 * Keeps, for each collection, a map from pipeline alias to pipeline id, stored as one Profiles
 * document per collection in a Curator-backed ItemStore. The store is created only in init, which
 * runs through @WhenReady, so the endpoints rely on it having run; profileStore stays null until
 * then. Each endpoint first resolves the collection through the remote Collection client, which
 * also rejects unknown collections, then reads that collection's Profiles. Writes change the
 * in-memory map and put the whole document back with the version that was read.
 * dereferencePipelineAlias gives subclasses the same alias lookup, but it checks the collection
 * through the local CollectionComponent instead and returns an Optional.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.ixsadex.apollo.client.resources.AbstractProfileClientResource;
import com.ixsadex.apollo.client.resources.CollectionClientResource;
import com.ixsadex.apollo.common.error.CollectionErrors;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore.ItemAndVersion;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.startup.WhenReady;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.ObjectMapper;

import static com.ixsadex.apollo.store.ItemReaders.newJacksonReader;
import static com.ixsadex.apollo.store.ItemWriters.newJacksonWriter;
import static com.sun.jersey.api.client.ClientResponse.Status.NOT_FOUND;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;

public abstract class AbstractProfileResource extends CuratorRegisteredResource implements AbstractProfileClientResource {
	private final MetricRegistry metricRegistry;
	private final ObjectMapper mapper;
	private final CollectionComponent collectionComponent;
	private final String profileStorePath;
	private final ClientComponent clientComponent;
	/**
	 * Non-final because it can only be built once Curator is ready; see init.
	 */
	private ItemStore<Profiles> profileStore;

	/**
	 * Serialised through Jackson as {"pipelines": {alias: pipelineId}}, with one instance per
	 * collection.
	 */
	public static class Profiles {
		public final Map<String, String> pipelines = new HashMap<>();

		@JsonCreator
		public Profiles(@JsonProperty("pipelines") Map<String, String> pipelines) {
			// Copying into the field's own HashMap means a missing "pipelines" property gives an
			// empty map. It also makes the map mutable even when an immutable map such as a
			// singletonMap is passed in.
			if (pipelines != null) {
				this.pipelines.putAll(pipelines);
			}
		}
	}

	public AbstractProfileResource(CuratorServiceRegistryComponent serviceRegistry,
	                               HistoryStore historyStore,
	                               ConfigurationComponent config,
	                               ServletContext context,
	                               CollectionComponent collectionComponent,
	                               ClientComponent clientComponent,
	                               MetricRegistry metricRegistry,
	                               ObjectMapper mapper,
	                               String profileStorePath) throws Exception {
		super(serviceRegistry, historyStore, config, context);

		this.collectionComponent = collectionComponent;
		this.metricRegistry = metricRegistry;
		this.mapper = mapper;
		this.profileStorePath = profileStorePath;
		this.clientComponent = clientComponent;
	}

	@WhenReady
	public void init(CuratorComponent curatorComponent,
	                 CollectionClientResource collectionClientResource) {
		// The store is built with Jackson reader and writer for Profiles and a path given by the
		// subclass, then initialised with the same Curator component.
		profileStore = new ItemStore<>(curatorComponent,
				metricRegistry,
				profileStorePath,
				newJacksonReader(mapper, Profiles.class),
				newJacksonWriter(mapper, Profiles.class));
		profileStore.init(curatorComponent);
	}

	@Override
	@GET
	@Produces(APPLICATION_JSON)
	public Map<String, String> listProfiles(@PathParam("collection") String collectionId) throws RESTError, IOException {
		Collection collection = getCollectionResource().getCollection(collectionId);

		ItemAndVersion<Profiles> profile = profileStore.getItem(collection.id);
		// A collection with no Profiles document yet lists as an empty map, not as 404.
		if (profile.isPresent()) {
			return profile.get().pipelines;
		} else {
			return Collections.emptyMap();
		}
	}

	@Override
	@GET
	@Path("{alias}")
	@Produces(APPLICATION_JSON)
	public String getProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias) throws RESTError, IOException {
		Collection collection = getCollectionResource().getCollection(collectionId);

		ItemAndVersion<Profiles> profile = profileStore.getItem(collection.id);
		if (profile.isPresent()) {
			String pipelineId = profile.get().pipelines.get(pipelineAlias);
			// An unknown alias and a collection with no profile both give the same 404, so callers
			// cannot tell the two apart.
			if (pipelineId == null) {
				throw new RESTError(NOT_FOUND, CollectionErrors.NotExists, "Unknown pipeline alias " + pipelineAlias);
			}
			return pipelineId;
		} else {
			throw new RESTError(NOT_FOUND, CollectionErrors.NotExists, "Unknown pipeline alias " + pipelineAlias);
		}
	}

	@Override
	@PUT
	@Path("{alias}")
	@Consumes(APPLICATION_JSON)
	public void addProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias, String pipelineId) throws RESTError, IOException {
		// Trimming strips whitespace around the raw body string, e.g. " p1\n" is stored as "p1".
		final String trimmedPipelineId = pipelineId.trim();
		Collection collection = getCollectionResource().getCollection(collectionId);

		ItemAndVersion<Profiles> profile = profileStore.getItem(collection.id);
		if (profile.isPresent()) {
			// Mutates the map read from the store, then writes the whole document back with the
			// read version as the expected version for the write.
			profile.get().pipelines.put(pipelineAlias, trimmedPipelineId);
			profileStore.putItem(collectionId, profile.get(), profile.version());
		} else {
			// First alias for the collection: a new document is created and written with version
			// 0.
			Profiles newProfile = new Profiles(Collections.singletonMap(pipelineAlias, trimmedPipelineId));
			profileStore.putItem(collectionId, newProfile, 0);
		}
	}

	@Override
	@DELETE
	@Path("{alias}")
	public void removeProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias) throws RESTError, IOException {
		Collection collection = getCollectionResource().getCollection(collectionId);

		ItemAndVersion<Profiles> profile = profileStore.getItem(collection.id);
		if (profile.isPresent()) {
			// Removing an alias that is not in the map changes nothing, but the document is still
			// written back.
			profile.get().pipelines.remove(pipelineAlias);
			profileStore.putItem(collectionId, profile.get(), profile.version());
		} else {
			throw new RESTError(NOT_FOUND, CollectionErrors.NotExists, "Unknown pipeline alias " + pipelineAlias);
		}
	}

	protected CollectionClientResource getCollectionResource() throws RESTError {
		// Fails with 503 while the Collection client is absent; otherwise the client is fetched a
		// second time to return it.
		if (!clientComponent.getResourceClient(CollectionClientResource.class).isPresent()) {
			throw new RESTError(SERVICE_UNAVAILABLE, Errors.General, "The Collection service is not yet available");
		}
		return clientComponent.getResourceClient(CollectionClientResource.class).get();
	}

	/**
	 * Returns absent both when the collection has no profile and when the alias is unknown. It
	 * throws 404 only for an unknown collection, and 500 when the CollectionComponent read fails
	 * with IOException.
	 */
	protected Optional<String> dereferencePipelineAlias(String collectionId, String pipelineAlias) throws RESTError {
		Optional<Collection> collection;
		try {
			collection = collectionComponent.getCollection(collectionId);
		} catch (IOException e) {
			throw new RESTError(INTERNAL_SERVER_ERROR, CollectionErrors.Unknown, "Could not read Collection " + collectionId + " from cache");
		}

		if (collection.isPresent()) {
			ItemAndVersion<Profiles> profile = profileStore.getItem(collectionId);
			if (profile.isPresent()) {
				String pipelineId = profile.get().pipelines.get(pipelineAlias);
				return Optional.fromNullable(pipelineId);
			} else {
				return Optional.absent();
			}
		} else {
			throw new RESTError(NOT_FOUND, CollectionErrors.NotExists, "Unknown collection " + collectionId);
		}

	}
}
