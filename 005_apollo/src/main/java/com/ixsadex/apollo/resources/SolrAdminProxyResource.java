package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.sun.jersey.spi.resource.Singleton;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * This is the proxy used for direct interaction with the solr base URL for a search cluster and not for a particular collection.
 * Thus, it is intended to expose all interfaces for interaction with the Solr cluster itself and not simply for the data in a particular collection.
 */
@Singleton
@ServiceName(SolrAdminProxyResource.SERVICE_NAME)
@Path(SolrAdminProxyResource.PATH)
public class SolrAdminProxyResource extends AbstractProxyResource {

    /**
     * SERVICE_NAME and PATH are referenced by the class annotations, so changing either moves the
     * public endpoint.
     */
    public static final String SERVICE_NAME = "solrAdmin";
    public static final String PATH = "/solrAdmin";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final SearchClusterComponent searchClusterComponent;

    /**
     * Guice supplies the components. The search cluster component is kept here because the base
     * class does not hold it.
     */
    @Inject
    public SolrAdminProxyResource(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore, ConfigurationComponent config,
                             ClientComponent client, SearchClusterComponent searchClusterComponent, ServletContext context) throws Exception {
        super(serviceRegistry, historyStore, config, client, context);
        this.searchClusterComponent = searchClusterComponent;
    }

    /**
     * Returns null when the search cluster component throws IllegalArgumentException, which every
     * handler here reads as "no such cluster" and turns into a 404. Any other exception from the
     * lookup is not caught and propagates out of the handler.
     */
    private SolrClient getSolrClient(String searchClusterId) {
        try {
            SolrClient solrClient = this.searchClusterComponent.getSolrClientForSearchCluster(searchClusterId);
            return solrClient;
        } catch (IllegalArgumentException e) {
            return null;  // Search cluster not found.
        }
    }

    /**
     * Forwards a HEAD request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @return The response from the head request to Solr.
     * @throws java.lang.Exception
     */
    @HEAD
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyHeadRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                           @Context RequestParams params) throws Exception {
        // Each handler resolves the client per request instead of caching it, so a cluster added
        // or removed after startup is picked up on the next call even though this resource is a
        // singleton.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        // The base URI is the cluster's Solr root, not a collection URL, so the path is forwarded
        // as given. For example "admin/collections" with action=LIST reaches the cluster-wide
        // collections API.
        String solrUrl = solrClient.getBaseUri();
        // The cluster id is consumed by routing and never forwarded. Only the remainder captured
        // by {path:.*} is appended to the Solr base URI, and that remainder may be empty or
        // contain further slashes.
        return proxyHeadRequest(solrUrl, path, headers, params);
    }

    /**
     * Forwards an OPTIONS request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @return The response from the options request to Solr.
     * @throws java.lang.Exception
     */
    @OPTIONS
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyOptionsRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                              @Context RequestParams params) throws Exception {
        // OPTIONS follows the same lookup and 404 rule as HEAD and is not audited, like HEAD.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        String solrUrl = solrClient.getBaseUri();
        return proxyOptionsRequest(solrUrl, path, headers, params);
    }

    /**
     * Forwards a GET request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @return The response from the get request to Solr.
     * @throws java.lang.Exception
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @GET
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyGetRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                          @Context RequestParams params) throws Exception {
        // GET, PUT, POST and DELETE are audited without their request or response bodies, so large
        // or binary Solr payloads never reach the audit log.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        String solrUrl = solrClient.getBaseUri();
        return proxyGetRequest(solrUrl, path, headers, params);
    }

    /**
     * Forwards a PUT request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @param entity The request body.
     * @return The response from the put request to Solr.
     * @throws java.lang.Exception
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @PUT
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyPutRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                          @Context RequestParams params, InputStream entity) throws Exception {
        // The request body stream is handed on unread. It can be consumed only once, so nothing
        // here may read it before forwarding.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        String solrUrl = solrClient.getBaseUri();
        return proxyPutRequest(solrUrl, path, headers, params, entity);
    }

    /**
     * Forwards a POST request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @param entity The request body.
     * @return The response from the post request to Solr.
     * @throws java.lang.Exception
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @POST
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyPostRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                           @Context RequestParams params, InputStream entity) throws Exception {
        // POST carries its body through to Solr unchanged, in the same way as PUT.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        String solrUrl = solrClient.getBaseUri();
        return proxyPostRequest(solrUrl, path, headers, params, entity);
    }

    /**
     * Forwards a DELETE request to the search cluster's Solr.
     *
     * @param searchClusterId The id of the search cluster.
     * @param path The solr path to invoke.
     * @param headers The request headers.
     * @return The response from the delete request to Solr.
     * @throws java.lang.Exception
     */
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @DELETE
    @Path("{" + "searchClusterId"+ "}/{path:.*}")
    public Response proxyDeleteRequestToSolr(@PathParam("searchClusterId") String searchClusterId, @PathParam("path") String path, @Context HttpHeaders headers,
                                             @Context RequestParams params) throws Exception {
        // DELETE takes no body here, unlike the collection-scoped proxy's DELETE.
        SolrClient solrClient = getSolrClient(searchClusterId);
        if (solrClient == null) {
            // 404!?!?! Something doesn't exist, most likely the search cluster in question
            return Response.status(404).build();
        }
        String solrUrl = solrClient.getBaseUri();
        return proxyDeleteRequest(solrUrl, path, headers, params);
    }

}
