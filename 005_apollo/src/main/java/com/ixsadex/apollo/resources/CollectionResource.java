package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.CollectionClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.CollectionErrors;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.CollectionManager;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Date;
import java.util.List;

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

/**
 * The collections service: Apollo collections (a Solr collection on a search cluster plus Apollo's
 * settings for it), kept by {@link CollectionManager}.
 */
@Singleton
@ServiceName("collections")
@Path("/collections")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CollectionResource extends CuratorRegisteredResource implements CollectionClientResource {

  @Context private HttpServletResponse response;

  private final CollectionManager collectionManager;

  @Inject
  public CollectionResource(CuratorServiceRegistryComponent serviceRegistry,
                            HistoryStore historyStore,
                            ConfigurationComponent config,
                            ServletContext context,
                            CollectionManager collectionManager) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.collectionManager = collectionManager;
  }

  @GET
  public List<Collection> listCollections() {
    return collectionManager.getCollections();
  }

  @Override
  @GET
  @Path("{id}")
  public Collection getCollection(@PathParam("id") String id) throws RESTError {
    ItemReadStore.ItemAndVersion<Collection> collection = collectionManager.getCollection(id);
    if (!collection.isPresent()) {
      throw new RESTError(Response.Status.NOT_FOUND, CollectionErrors.NotExists, "The Collection with id '" + id + "' does not exist");
    }
    response.addHeader("ETag", new EntityTag(Integer.toString(collection.version()), true).toString());
    return collection.get();
  }

  /**
   * Creates the collection (and its Solr collection when the search cluster has none of that name);
   * defaultPipelines=true also sets up its default query and index pipelines and profiles through
   * those services.
   */
  @POST
  public Collection createCollection(Collection collection,
                                     @QueryParam("defaultPipelines") @DefaultValue("false") boolean defaultPipelines)
      throws RESTError {
    if (collection.createdAt == null) {
      collection.createdAt = new Date();
    }
    ItemReadStore.ItemAndVersion<Collection> created;
    try {
      created = collectionManager.createCollection(collection, defaultPipelines);
    } catch (IllegalArgumentException e) {
      // no such search cluster (or none named)
      throw new RESTError(Response.Status.BAD_REQUEST, Errors.General, e.getMessage());
    }
    response.addHeader("ETag", new EntityTag(Integer.toString(created.version()), true).toString());
    return created.get();
  }

  /**
   * Replaces the collection stored at the If-Match version (a stale one is refused) and puts its
   * default query and index pipelines and profiles in place.
   */
  @PUT
  @Path("{id}")
  public Collection updateCollection(@PathParam("id") String id,
                                     @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
                                     Collection collection) throws RESTError {
    ItemReadStore.ItemAndVersion<Collection> updated = collectionManager.overwriteCollection(id, ifMatch.toInt(), collection);
    response.addHeader("ETag", new EntityTag(Integer.toString(updated.version()), true).toString());
    return updated.get();
  }

  /**
   * Removes the collection; solr=true also deletes the Solr collection (and its config set unless it
   * named a shared one).
   */
  @DELETE
  @Path("{id}")
  public void deleteCollection(@PathParam("id") String id,
                               @QueryParam("solr") @DefaultValue("false") boolean deleteFromSolr,
                               @QueryParam("purge") @DefaultValue("false") boolean purge,
                               @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch) throws RESTError {
    collectionManager.deleteCollection(id, deleteFromSolr, purge, ifMatch.toInt());
  }
}
