/*
 * Performs one HTTP call described by CallParams through a Jersey client and returns the outcome
 * as a map rather than a typed response. The request is built from the params' URI, query
 * parameters, headers and optional entity, and is tagged as internal. The response is reduced to
 * status, headers, MIME type and either a body string or an error before it is closed.
 */
package com.ixsadex.apollo.call.impl;

import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.CallMethod;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.rest.StatusHelper;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.HashMap;
import java.util.Map;

public class ServiceCall implements Call {

  private final Client client;

  private final CallParams callParams;

  public ServiceCall(Client client, CallParams params) {
    this.client = client;
    this.callParams = params;
  }


  @Override
  public Map<String,Object> execute() throws Exception {
    Map<String,Object> respMap = new HashMap<>();

    // Determine HTTP method of call
    CallMethod m = callParams.method;
    // A missing method means GET; the enum's name is then used as the HTTP verb.
    if (m == null) m = CallMethod.GET;

    // The URL is the uri property of the params
    WebResource resource = client.resource(callParams.uri);

    if (callParams.queryParams != null) {
      for (String key : callParams.queryParams.keySet()) {
        // queryParam returns a new resource, so the result is reassigned; dropping it would lose
        // the parameter.
        resource = resource.queryParam(key, callParams.queryParams.get(key));
      }
    }

    WebResource.Builder builder = resource.getRequestBuilder();

    // Convert the params headers into jersey client headers
    if (callParams.headers != null) {
      for (String key : callParams.headers.keySet()) {
        builder = builder.header(key, callParams.headers.get(key));
      }
    }

    // Marks the call as internal so AuditRequestDispatcher can skip auditing it when internal
    // auditing is off.
    builder = builder.header("fusion-audit-origin", "internal");

    ClientResponse resp;
    if (callParams.entity != null) {
      resp = builder.method(m.toString(), ClientResponse.class, callParams.entity);
    } else {
      resp = builder.method(m.toString(), ClientResponse.class);
    }

    respMap.put("status", resp.getStatus());
    respMap.put("headers", resp.getHeaders());
    // The parsed content type wins and the raw Content-Type header is the fallback; with neither,
    // the mimeType key is left out.
    String mimeType = null;
    if (resp.getType() != null) {
      mimeType = resp.getType().toString();
    } else if (resp.getHeaders().containsKey("Content-Type")) {
      mimeType = resp.getHeaders().getFirst("Content-Type");
    }
    if (mimeType != null) {
      respMap.put("mimeType", mimeType);
    }


    try {
      javax.ws.rs.core.Response.StatusType respStatus = StatusHelper.fromStatusCode(resp.getStatus());
      // A 200 with a body stores it as a string under "entity"; a 404 with a body is parsed as
      // RESTError under "error"; a 204 or any response without a body adds only an error message,
      // and only when the status is not 2xx.
      if (resp.hasEntity() && respStatus.getStatusCode() != javax.ws.rs.core.Response.Status.NO_CONTENT.getStatusCode()) {
        if (respStatus.getFamily().equals(javax.ws.rs.core.Response.Status.Family.SUCCESSFUL)) {
          respMap.put("entity", resp.getEntity(String.class));
        } else {
          respMap.put("error", resp.getEntity(RESTError.class));
        }
      } else {
        if (!respStatus.getFamily().equals(javax.ws.rs.core.Response.Status.Family.SUCCESSFUL)) {
          respMap.put("error", "There was an error, but we didn't get a response entity");
        }
      }
    } finally {
      // Closed in finally so the response is released even if reading the entity fails.
      resp.close();
    }

    return respMap;
  }

  @Override
  public void close() {}
}
