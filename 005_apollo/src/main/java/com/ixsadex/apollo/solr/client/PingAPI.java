/*
 * Checks whether a Solr collection answers its admin ping handler, and can poll until it does.
 * ping builds the path from the collection name and sends a GET through the inherited
 * doGetRequest, asking for JSON and a distributed ping. It turns the reply's status field into a
 * boolean and treats a 404 error as not ok. waitForOkPing calls ping up to a set number of times
 * with a fixed sleep between tries. The constructors pass a fixed base URI, a load balancer or an
 * existing SearchAPI to the base class.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class PingAPI extends BaseSolrAPI {

    /**
     * UriBuilder.build in ping fills {collection}, so collection "books" yields
     * "/books/admin/ping".
     */
    private static final String uriTemplate = "/{collection}/admin/ping";

    PingAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
        super(client, metricRegistry, baseUri);
    }

    PingAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
        super(client, metricRegistry, loadBalancer);
    }

    // pings go to the same node(s) as the search API
    PingAPI(SearchAPI searchAPI) {
        super(searchAPI);
    }

    public boolean ping(String collection) throws SolrAPIException, IOException {
        MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("wt", "json");
        queryParams.add("distrib", "true");

        try {
            PingResponse resp = doGetRequest(
                    UriBuilder.fromPath(uriTemplate).build(collection).toString(),
                    queryParams,
                    PingResponse.class);
            // Only a status of "ok", in any letter case, gives true.
            return resp.status.equalsIgnoreCase("ok");
        } catch (SolrAPIException e) {
            // Only a 404 becomes false, so a collection that is not there yet reads as not ready
            // while every other Solr error reaches the caller.
            if (e.error.code == 404) {
                return false;
            } else {
                throw e;
            }
        }
    }

    // Failed pings are retried until maxAttempt is reached.
    public void waitForOkPing(String collection, int maxAttempt, int delay) throws Exception {
        boolean ok = false;
        Exception lastError = null;
        // With maxAttempt 60 and delay 500, this makes at most 60 pings with a 500 ms sleep after
        // each failed one, about 30 seconds of waiting. A maxAttempt of zero or less pings nothing
        // and throws with a null cause.
        for (int i = 0; i < maxAttempt; i++) {
            try {
                boolean done = ping(collection);
                if (done) {
                    ok = true;
                    break;
                }
                // The sleep follows only a false result, so a successful ping returns at once.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt during the sleep above restores the flag and stops retrying instead
                // of being counted as a failed attempt.
                Thread.currentThread().interrupt();
                throw e;
            } catch (Exception e) {
                // Only the latest exception is kept, and a later false result does not clear it;
                // it becomes the cause of the final exception.
                lastError = e;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and stops retrying so the caller can still see
                    // the interrupt.
                    Thread.currentThread().interrupt();
                    throw e1;
                }
            }
        }
        if (!ok) {
            throw new Exception("Did not get ok status from ping in " + maxAttempt + " attempts", lastError);
        }
    }

    /**
     * Unknown fields in the ping reply are ignored, so only status is bound.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PingResponse {
        public String status;
    }
}
