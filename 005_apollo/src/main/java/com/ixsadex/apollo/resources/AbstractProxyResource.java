/*
 * Forwards an incoming request to another base URL with the shared Jersey client and turns the
 * upstream reply into a JAX-RS Response. Each proxy method follows the same three steps:
 * buildProxyRequest copies path, query parameters, every request header and any body; the method
 * then issues one HTTP verb; and clientResponseToResponse copies status, headers and body back.
 * Request bodies are fully read into memory before sending, while upstream response bodies are
 * passed on as an unread stream.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.Optional;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.RequestParams;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class AbstractProxyResource extends CuratorRegisteredResource {
	private static final Logger log = LoggerFactory.getLogger(AbstractProxyResource.class);
	private final ClientComponent client;
	
	protected AbstractProxyResource(CuratorServiceRegistryComponent serviceRegistry,
			HistoryStore historyStore,
			ConfigurationComponent config, 
			ClientComponent client,
			ServletContext context) throws Exception {
		super(serviceRegistry, historyStore, config, context);
		
		this.client = client; 
	}

	public Response proxyHeadRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params) throws Exception {			
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.<InputStream>absent());

		// head() already returns a ClientResponse, unlike the other verbs, which need the response
		// class passed in.
		ClientResponse response = builder.head();

		return AbstractProxyResource.clientResponseToResponse(response);
	}

	public Response proxyGetRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params) throws Exception {			
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.<InputStream>absent());

		ClientResponse response = builder.get(ClientResponse.class);

		return AbstractProxyResource.clientResponseToResponse(response);
	}
	
	public Response proxyOptionsRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params) throws Exception {			
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.<InputStream>absent());

		ClientResponse response = builder.options(ClientResponse.class);

		return AbstractProxyResource.clientResponseToResponse(response);
	}
	
	public Response proxyPutRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params,
			InputStream entity) throws Exception {
		// Optional.of needs a non-null entity stream for PUT and POST; the methods without a body
		// pass absent.
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.of(entity));

		ClientResponse response = builder.put(ClientResponse.class);

		return AbstractProxyResource.clientResponseToResponse(response);
	}
	
	public Response proxyPostRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params,
			InputStream entity) throws Exception {
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.of(entity));

		ClientResponse response = builder.post(ClientResponse.class);

		return AbstractProxyResource.clientResponseToResponse(response);
	}
	
	public Response proxyDeleteRequest(String baseUrl, String path, HttpHeaders headers,
			RequestParams params) throws Exception {			
		WebResource.Builder builder = buildProxyRequest(client, baseUrl, path, headers, params, Optional.<InputStream>absent());

		ClientResponse response = builder.delete(ClientResponse.class);

		return AbstractProxyResource.clientResponseToResponse(response);
	}

	/**
	 * The static builder takes the client as a parameter, so code outside this class can build the
	 * same forwarded request.
	 */
	public static WebResource.Builder buildProxyRequest(ClientComponent client, String baseUrl,
			String path, HttpHeaders headers, RequestParams queryParams, Optional<InputStream> entity) throws IOException {
		// The query parameters are set on the base resource, then the path is appended and a
		// request builder is taken from the result.
		WebResource.Builder builder = client
				.getJerseyClient()
				.resource(baseUrl)
				.queryParams(queryParams)
				.path(path)
				.getRequestBuilder();

		// Each value of a repeated header is added separately, so a header sent twice is forwarded
		// twice.
		for (String key : headers.getRequestHeaders().keySet()) {
			for (String value : headers.getRequestHeader(key)) {
				builder = builder.header(key, value);
			}
		}

		if (entity.isPresent()) {
			// The whole body is read into a byte array, so a large upload is held in memory before
			// it is forwarded.
			byte[] body = IOUtils.toByteArray(entity.get());
			// The guard avoids building a UTF-8 string from the body unless trace logging is on.
			if (log.isTraceEnabled()) {
				log.trace("proxying body: {}", new String(body, Charset.forName("UTF-8")));
			}
			builder = builder.entity(body);
		}

		return builder;
	}

	public static Response clientResponseToResponse(ClientResponse r) {
		// Reuses the upstream status code as is, so upstream 4xx and 5xx replies reach the caller
		// unchanged rather than becoming exceptions.
		Response.ResponseBuilder rb = Response.status(r.getStatus());
		for (Map.Entry<String, List<String>> entry : r.getHeaders().entrySet()) {
			for (String value : entry.getValue()) {
				rb.header(entry.getKey(), value);
			}
		}
		// The upstream entity stream is handed over unread, so the body is streamed to the caller
		// rather than buffered here.
		rb.entity(r.getEntityInputStream());
		return rb.build();
	}
}
