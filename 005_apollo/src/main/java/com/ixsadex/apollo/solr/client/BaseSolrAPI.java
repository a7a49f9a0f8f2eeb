/*
 * Sends HTTP requests to a Solr node through a Jersey client and turns failures into
 * SolrAPIException. All the get and post helpers funnel into doRequest. doRequest resolves the
 * base URI, either fixed or from a load balancer, then builds the query string by hand and adds
 * headers and an optional entity. It times the call in a per-host, per-method metric, and returns
 * the response only for a 2xx status. Subclasses add a path and parameters and often use
 * doGetRequest to map the JSON reply onto a model class.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.solr.client.models.SolrError;
import com.ixsadex.apollo.solr.client.models.SolrErrorResponse;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

abstract class BaseSolrAPI {

  private static final Logger logger = LoggerFactory.getLogger(BaseSolrAPI.class);

  private final Client client;
  private final MetricRegistry metricRegistry;

  private String baseUri;
  private SolrLoadBalancer loadBalancer;

  /**
   * One map shared by every instance, holding only the JSON Content-Type header; doPostRequest
   * sends it. Inside doRequest, the parameter named headers hides this field.
   */
  private static final MultivaluedMap<String, String> headers = new MultivaluedMapImpl();

  static {
    headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
  }

  BaseSolrAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    this.client = client;
    this.baseUri = baseUri;
    this.metricRegistry = metricRegistry;
  }

  BaseSolrAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    this.client = client;
    this.loadBalancer = loadBalancer;
    this.metricRegistry = metricRegistry;
  }

  /**
   * Copies both the fixed base URI and the load balancer, so the copy resolves endpoints exactly
   * as the source does.
   */
  BaseSolrAPI(BaseSolrAPI other) {
    this(other.client, other.metricRegistry, other.baseUri);
    this.loadBalancer = other.loadBalancer;
  }

  /**
   * These putSingle calls change the caller's map and replace any earlier value; for example, a
   * caller's wt=xml goes out as wt=json. The json.nl=map setting makes Solr's named lists arrive
   * as JSON objects that Jackson can map onto fields.
   */
  public <T> T doGetRequest(String uri, MultivaluedMap<String, String> params, Class<T> clazz) throws SolrAPIException, IOException {
    // Force all our params
    params.putSingle("wt", "json");
    params.putSingle("indent", "true");
    // Use the map format for named lists
    params.putSingle("json.nl", "map");

    String resp = doGetRequest(uri, params);

    // Now parse it
    ObjectMapper mapper = new ObjectMapper();
    return mapper.readValue(resp, clazz);
  }

  public ClientResponse doGetRequestFullResponse(String uri, MultivaluedMap<String, String> params, MultivaluedMap<String, String> headers) throws SolrAPIException {
    return doGetRequestFullResponse(uri, params, headers, false);
  }

  public ClientResponse doGetRequestFullResponse(String uri, MultivaluedMap<String, String> params,
                                                 MultivaluedMap<String, String> headers, boolean lb) throws SolrAPIException {
    return doRequest(uri, "GET", params, headers, null, lb);
  }

  public ClientResponse doPostRequestFullResponse(String uri, MultivaluedMap<String, String> params, MultivaluedMap<String, String> headers, Object entity) throws SolrAPIException {
    return doPostRequestFullResponse(uri, params, headers, entity, false);
  }

  public ClientResponse doPostRequestFullResponse(String uri, MultivaluedMap<String, String> params, MultivaluedMap<String, String> headers, Object entity, boolean lb) throws SolrAPIException {
    return doRequest(uri, "POST", params, headers, entity, lb);
  }

  /**
   * Passes no headers and no load-balancing flag, so the request always goes to the default
   * endpoint.
   */
  public String doGetRequest(String uri, MultivaluedMap<String, String> params) throws SolrAPIException {
    return getResponseEntityAsString(doRequest(uri, "GET", params, null, null));
  }

  String doPostRequest(String uri, MultivaluedMap<String, String> params, Object entity) throws SolrAPIException {
    return getResponseEntityAsString(doRequest(uri, "POST", params, headers, entity));
  }

  ClientResponse doRequest(String uri, String httpMethod, MultivaluedMap<String, String> params,
                           MultivaluedMap<String, String> headers, Object entity) throws SolrAPIException {
    return doRequest(uri, httpMethod, params, headers, entity, false);
  }

  ClientResponse doRequest(String uri, String httpMethod, MultivaluedMap<String, String> params,
                           MultivaluedMap<String, String> headers, Object entity, boolean lb) throws SolrAPIException {
    // A null base URI fails fast with IllegalStateException before any HTTP call, whether it comes
    // from an unset fixed URI or from the load balancer.
    String baseUri = getBaseUri(lb);
    if (baseUri == null) {
      throw new IllegalStateException("Could not get root uri for Solr node. Please check if Solr is up and running.");
    }

    String u = baseUri + uri;

    StringBuffer uriBuilder = new StringBuffer();
    uriBuilder.append(u);

    // We'll build the query string ourselves because Solr does not like encoded space ("%20");
    // keys and values are URL-encoded, so spaces are sent as '+'
    uriBuilder.append("?");

    for (Map.Entry<String, List<String>> entry : params.entrySet()) {
      for (String value : entry.getValue()) {
        try {
          uriBuilder.append("&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=");
          uriBuilder.append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException("D'oh", e);
        }
      }
    }

    final WebResource resource = client.resource(uriBuilder.toString());

    WebResource.Builder b = resource.getRequestBuilder();
    if (headers != null) {
      for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
        for (String value : entry.getValue()) {
          b = b.header(entry.getKey(), value);
        }
      }
    }
    if (entity != null) {
      b = b.entity(entity);
    }

    // The timer stops in finally, so calls that throw are still timed; the metric name is derived
    // from the final URI's host and port.
    Timer.Context tc = getTimer(resource.getURI(), httpMethod).time();
    ClientResponse resp;
    try {
      logger.debug("About to make " + httpMethod + " request to Solr " + u + ", params=" + params + ", headers=" + headers + ", entity=" + entity);
      resp = b.method(httpMethod, ClientResponse.class);
    }
    finally {
      tc.stop();
    }
    int status = resp.getStatus();
    // fromStatusCode returns null for codes the enum doesn't list; those codes, like every non-2xx
    // status, take the error path below.
    Response.StatusType statusType = Response.Status.fromStatusCode(status);

    if (statusType != null && statusType.getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
      return resp;
    }

    // Little hack here; we need the response as a String but we also need to find out if it contains a SolrError
    // so let's ask for the string instead of using resp.getEntity(SolrError.class)
    String respAsString = resp.getEntity(String.class);
    try {
      ObjectMapper mapper = new ObjectMapper();
      SolrErrorResponse error = mapper.readValue(respAsString, SolrErrorResponse.class);
      throw new SolrAPIException(error.error);
    } catch (IOException e) {
      // When the body isn't a parsable error document, the HTTP status and the raw body text
      // become the error's code and message.
      SolrError error = new SolrError();
      error.code = status;
      error.msg = respAsString; // just send back what Solr gave us back as a string and that's it
      throw new SolrAPIException(error);
    }
  }

  public static String getResponseEntityAsString(ClientResponse response) {
    return response.getEntity(String.class);
  }

  private Timer getTimer(URI uri, String httpMethod) {
    return metricRegistry.timer(getName(uri, httpMethod));
  }

  public static String getName(URI uri, String httpMethod) {
    return MetricRegistry.name("solr", uri.getHost()+ "-" + uri.getPort(), methodNameString(httpMethod));
  }

  private static String methodNameString(String httpMethod) {
    return httpMethod.toLowerCase() + "-requests";
  }

  public String getBaseUri() {
    return getBaseUri(false);
  }

  /**
   * @param lb If lb == true and a load balancer is set, we will return a random Solr node endpoint, else we use the default.
   */
  public String getBaseUri(boolean lb) {
    // A configured load balancer always takes precedence over the fixed baseUri. With lb false it
    // asks for its default endpoint, not a random one.
    String res;
    if (loadBalancer != null) {
      if (lb) {
        res = loadBalancer.getRandomEndpoint();
      } else {
        res = loadBalancer.getEndpoint();
      }
    } else {
      res = baseUri;
    }
    logger.trace("Solr base uri = " + res);
    return res;
  }

}
