/*
 * Forwards requests under /solr to the Solr instance that serves a given collection, using the
 * abstract proxy base for the HTTP forwarding itself. Each of the four proxy handlers follows the
 * same order: look up the collection by the id in the URL and answer 404 if it is unknown, then
 * ask the search cluster component for that collection's Solr client and its base URI, prefix the
 * remaining path with the collection's Solr name, and hand the call to the matching proxy method
 * of AbstractProxyResource. The collection id in the URL and the name sent to Solr can differ,
 * since the name comes from the stored collection. A bare GET on /solr just returns 200.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@ServiceName(SolrProxyResource.SERVICE_NAME)
@Path(SolrProxyResource.PATH)
public class SolrProxyResource extends AbstractProxyResource {

    public static final String SERVICE_NAME = "solr";
    public static final String PATH = "/solr";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final SearchClusterComponent searchClusterComponent;
    private final CollectionComponent collectionComponent;

    /**
     * The first five arguments go to AbstractProxyResource; the two components kept here are used
     * only for the collection lookup and the Solr client lookup.
     */
    @Inject
    public SolrProxyResource(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore, ConfigurationComponent config,
                             ClientComponent client, ServletContext context, SearchClusterComponent searchClusterComponent,
                             CollectionComponent collectionComponent) throws Exception {
        super(serviceRegistry, historyStore, config, client, context);
        this.searchClusterComponent = searchClusterComponent;
        this.collectionComponent = collectionComponent;
    }

    /**
     * Matches only /solr itself, since every other route needs a {collection}/ segment; it returns
     * 200 with no body.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response ok() {
        return Response.status(ClientResponse.Status.OK).build();
    }

    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @GET
    @Path("{" + "collection"+ "}/{path:.*}")
    public Response proxyRequestToSolr(@PathParam("collection") String collectionId, @PathParam("path") String path, @Context HttpHeaders headers,
                                       @Context RequestParams params) throws Exception {
        // The lookup comes first so that an unknown id returns 404 before any Solr client is
        // requested.
        Optional<Collection> collection = collectionComponent.getCollection(collectionId);
        if (!collection.isPresent()) {
            return Response.status(404).build();
        }

        // Exceptions thrown by getSolrClientForCollection are not caught here and propagate out of
        // the handler.
        SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collectionId);

        String solrUrl = solrClient.getBaseUri(true);

        // Treat the path as a suffix of the collection + "/" since the collection is not part of the path.
        path = collection.get().solrParams.name + "/" + path;

        // Example: for collection id c1 whose solrParams.name is products and path select, the
        // forwarded path is products/select under the base URI; an empty path, which the .*
        // pattern allows, becomes products/.
        return proxyGetRequest(solrUrl, path, headers, params);
    }

    /**
     * Same lookup, client and path steps as the GET handler; the request body stream is passed on
     * to proxyPostRequest along with headers and parameters.
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @POST
    @Path("{" + "collection"+ "}/{path:.*}")
    public Response proxyPostRequestToSolr(@PathParam("collection") String collectionId, @PathParam("path") String path, @Context HttpHeaders headers,
                                          @Context RequestParams params, InputStream entity) throws Exception {
        Optional<Collection> collection = collectionComponent.getCollection(collectionId);
        if (!collection.isPresent()) {
            return Response.status(404).build();
        }

        SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collectionId);

        String solrUrl = solrClient.getBaseUri(true);

        // Treat the path as a suffix of the collection + "/" since the collection is not part of the path.
        path = collection.get().solrParams.name + "/" + path;

        return proxyPostRequest(solrUrl, path, headers, params, entity);
    }

    /**
     * Same sequence as POST, with the body stream handed to proxyPutRequest.
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @PUT
    @Path("{" + "collection"+ "}/{path:.*}")
    public Response proxyPutRequestToSolr(@PathParam("collection") String collectionId, @PathParam("path") String path, @Context HttpHeaders headers,
                                           @Context RequestParams params, InputStream entity) throws Exception {

        Optional<Collection> collection = collectionComponent.getCollection(collectionId);
        if (!collection.isPresent()) {
            return Response.status(404).build();
        }

        SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collectionId);

        String solrUrl = solrClient.getBaseUri(true);

        // Treat the path as a suffix of the collection + "/" since the collection is not part of the path.
        path = collection.get().solrParams.name + "/" + path;

        return proxyPutRequest(solrUrl, path, headers, params, entity);
    }

    /**
     * Same lookup and path rewrite as the GET handler, then delegates to proxyDeleteRequest with
     * the headers and request parameters.
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @DELETE
    @Path("{" + "collection"+ "}/{path:.*}")
    public Response proxyDeleteRequestToSolr(@PathParam("collection") String collectionId, @PathParam("path") String path, @Context HttpHeaders headers,
                                              @Context RequestParams params, InputStream entity) throws Exception {

        Optional<Collection> collection = collectionComponent.getCollection(collectionId);
        if (!collection.isPresent()) {
            return Response.status(404).build();
        }

        SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collectionId);

        String solrUrl = solrClient.getBaseUri(true);

        // Treat the path as a suffix of the collection + "/" since the collection is not part of the path.
        path = collection.get().solrParams.name + "/" + path;

        return proxyDeleteRequest(solrUrl, path, headers, params);
    }

}
