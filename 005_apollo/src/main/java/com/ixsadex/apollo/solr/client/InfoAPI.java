/*
 * Fetches a Solr node's system information and maps the "lucene" section into typed version
 * strings, while every other top-level key of the reply is kept untyped in a map. Version parses
 * the Solr spec version, so callers can check for a minimum X.Y.Z before they use features that
 * depend on it.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Client for Solr's node information endpoint, /admin/info/system.
 */
public class InfoAPI extends BaseSolrAPI {

  /**
   * The request path, relative to the base URI or load-balanced node the client is built with.
   */
  private static final String url = "/admin/info/system";

  InfoAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  InfoAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }

  /**
   * Sends no query parameters, and the whole reply is bound to SystemInfo.
   */
  public SystemInfo getSystemInfo() throws SolrAPIException, IOException {
    return doGetRequest(url, new MultivaluedMapImpl(), SystemInfo.class);
  }

  /**
   * The whole /admin/info/system reply; "lucene" (the versions) is typed, the other parts (mode,
   * jvm, system, ...) are kept as they came.
   */
  public static class SystemInfo {
    @JsonProperty("lucene")
    public Version version;

    /**
     * Receives every top-level key except "lucene", in the order the reply lists them. any()
     * returns this same map, so serializing SystemInfo again writes those keys back out.
     */
    private final Map<String, Object> other = new LinkedHashMap<String, Object>();

    @JsonAnySetter
    public void set(String key, Object value) {
      other.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> any() {
      return other;
    }
  }

  /**
   * Keys other than the four version strings are skipped instead of failing the mapping.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Version {
    /**
     * Needs three dot-separated numbers at the start and ignores any suffix: "4.10.3-SNAPSHOT"
     * yields 4, 10 and 3.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+).*");

    @JsonProperty("solr-spec-version")
    public String solrSpecVersion;
    @JsonProperty("solr-impl-version")
    public String solrImplVersion;
    @JsonProperty("lucene-spec-version")
    public String luceneSpecVersion;
    @JsonProperty("lucene-impl-version")
    public String luceneImplVersion;

    /**
     * Compares the Solr spec version ("5.5.5", "4.10.3-SNAPSHOT") with X.Y.Z; a version that does
     * not start with three numbers counts as older.
     */
    public boolean isSolrVersionAtLeast(int major, int minor, int trivial) {
      Matcher m = solrSpecVersion == null ? null : VERSION_PATTERN.matcher(solrSpecVersion);
      if (m == null || !m.matches()) {
        return false;
      }
      int[] have = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
      int[] want = {major, minor, trivial};
      // The first unequal part decides the result. With 5.5.5 and a wanted 5.6.0, the parts match
      // at index 0, then 5 < 6 at index 1 gives false. With 6.0.0 and a wanted 5.9.9, index 0
      // already gives true.
      for (int i = 0; i < 3; i++) {
        if (have[i] != want[i]) {
          return have[i] > want[i];
        }
      }
      // All three parts are equal, which counts as at least the wanted version.
      return true;
    }

    @Override
    public String toString() {
      // Returns null when the reply had no solr-spec-version.
      return solrSpecVersion;
    }
  }
}
