package com.ixsadex.apollo.call.impl;

import com.google.inject.Inject;
import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.call.CallBuilder;
import com.ixsadex.apollo.common.models.CallMethod;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.net.URI;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.ContentStreamBase;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton(multiple=true, baseClass=CallBuilder.class)
public class SolrCallBuilder implements CallBuilder {
  private static final Logger LOG = LoggerFactory.getLogger(SolrCallBuilder.class);

  private final SearchClusterComponent searchClusterComponent;
  ConfigurationComponent config;
  ObjectMapper mapper;

  @Inject
  public SolrCallBuilder(ConfigurationComponent config, SearchClusterComponent searchClusterComponent, ObjectMapper mapper) {
    this.config = config;
    this.searchClusterComponent = searchClusterComponent;
    this.mapper = mapper;
  }

  @Override
  public Call build(CallParams callParams) throws Exception {

    URI u = new URI(callParams.uri);
    String collection = u.getHost();
    if (collection == null) {
      collection = u.getAuthority();
    }
    String path = u.getPath();
    if (path == null) path = "/";
    LOG.info("-collection=" + collection);
    LOG.info("-path=" + path);

    SolrClient solrServer = this.searchClusterComponent.getSolrServer(collection);
    ModifiableSolrParams solrParams = new ModifiableSolrParams();
    if (callParams.queryParams != null) {
      for (Map.Entry<String, String> e : callParams.queryParams.entrySet()) {
        // Params-map entries are added first and the URI query afterwards; add keeps both values
        // when a name appears in each.
        solrParams.add(e.getKey(), e.getValue());
      }
    }    
    String query = u.getQuery();
    if (query != null) {
      // Pairs are split on & and then on =; "q=x&rows" gives q=x and rows with an empty value, and
      // a bare "=" splits to nothing and is skipped.
      String[] pars = query.split("&");
      if (pars.length > 0) {
        for (String par : pars) {
          String[] kv = par.split("=");
          if (kv.length > 0) {
            String v;
            if (kv.length > 1) {
              v = kv[1];
            } else {
              v = "";
            }
            solrParams.add(kv[0], v);
          }
        }
      }
    }
    // Forces XML output and replaces any wt the caller gave, since SolrCall keeps the body as XML
    // text.
    solrParams.set(CommonParams.WT, "xml");
    
    CallMethod m = callParams.method;
    if (m == null) m = CallMethod.GET;

    SolrRequest req;
    switch (m) {
      case GET:
        req = new QueryRequest(solrParams, SolrRequest.METHOD.GET);
        break;
      case POST:
        // A POST with an entity sends its string form as the request body; without one, the
        // parameters themselves are posted.
        if (callParams.entity != null) {
          // use raw payload request
          req = new SolrPayloadRequest(solrParams);
          req.setMethod(SolrRequest.METHOD.POST);
          ((SolrPayloadRequest)req).addContentStream(new ContentStreamBase.StringStream(String.valueOf(callParams.entity)));
        } else {
          req = new QueryRequest(solrParams, SolrRequest.METHOD.POST);
        }
        break;
      default:
        // Only GET and POST build a request; a null method was already replaced by GET, so it
        // never reaches this branch.
        throw new Exception("Method " + callParams.method + " not supported, only GET and POST are supported for solr://");
    }
    // Sets the handler path from the URI, replacing whatever path the request type would otherwise
    // use.
    req.setPath(path);
    LOG.info("Solr request params: " + req.getParams());
    LOG.info("Solr request path: " + req.getPath());
    LOG.info("Solr request method: " + req.getMethod());
    LOG.info("Solr content streams: " + req.getContentStreams());

    return new SolrCall(solrServer, req, mapper);
  }

  @Override
  public String[] getSchemes() {
    return new String[]{"solr"};
  }
}
