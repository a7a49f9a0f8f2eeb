/*
 * Runs one prepared Solr request and returns the raw response text instead of parsed results. A
 * custom parser captures the body as a string, and execute sends the request and turns the
 * captured body or any failure into the same map shape ServiceCall returns.
 */
package com.ixsadex.apollo.call.impl;

import com.ixsadex.apollo.call.Call;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.solr.client.solrj.ResponseParser;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.common.util.NamedList;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class SolrCall implements Call {
  private static final Logger LOG = LoggerFactory.getLogger(SolrCall.class);

  SolrClient server;
  SolrRequest req;
  ObjectMapper mapper;

  /**
   * Keeps the whole response as text and returns no NamedList; body is null if reading failed,
   * which execute treats like no body.
   */
  private static class BufferingXMLResponseParser extends ResponseParser {
    String body = null;

    @Override
    public String getWriterType() {
      // Asks for XML, matching the wt=xml that SolrCallBuilder sets on every request.
      return "application/xml; charset=UTF-8";
    }

    @Override
    public NamedList<Object> processResponse(InputStream body, String encoding) {
      try {
        this.body = IOUtils.toString(body, encoding);
      } catch (IOException e) {
        this.body = null;
        LOG.warn("Error processing Solr response", e);
      }
      return null;
    }

    @Override
    public NamedList<Object> processResponse(Reader reader) {
      try {
        this.body = IOUtils.toString(reader);
      } catch (IOException e) {
        this.body = null;
        LOG.warn("Error processing Solr response", e);
      }
      return null;
    }
  }

  public SolrCall(SolrClient server, SolrRequest req, ObjectMapper mapper) {
    this.server = server;
    this.req = req;
    this.mapper = mapper;
  }

  @Override
  public Map<String,Object> execute() throws Exception {

    Throwable error = null;
    BufferingXMLResponseParser buf = new BufferingXMLResponseParser();
    // Must be set before the request is sent so that this parser receives the body.
    req.setResponseParser(buf);

    try {
      server.request(req);
    } catch (Exception e) {
      error = e;
    } catch (Error err) {
      error = err;
    }

    Map<String, Object> map = new HashMap<>();
    // A captured body wins even if the request also threw; with no body, status 204 means success
    // and 500 carries the throwable.
    if (buf.body != null) {
      map.put("mimeType", "application/xml");
      map.put("entity", buf.body);
    } else if (error == null) {
      map.put("status", 204);
    } else {
      map.put("status", 500);
      map.put("error", error);
    }

    return map;
  }

  @Override
  public void close() {}
}
