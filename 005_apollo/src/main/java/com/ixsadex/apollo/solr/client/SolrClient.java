/*
 * Base for Solr clients that hand out the specific API objects and say whether the server runs in
 * cloud mode. Subclasses supply each API, the base URI and the collection list. This class adds
 * the collection lookup, and it caches the server version fetched through the info API. Version
 * checks return null when the version can't be read.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;

import java.io.Closeable;
import java.util.Collection;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class SolrClient implements Closeable {

  private static final Logger LOG = LoggerFactory.getLogger(SolrClient.class);

  protected final Client client;
  protected final MetricRegistry metricRegistry;

  private InfoAPI.Version version;

  public SolrClient(Client client, MetricRegistry metricRegistry) {
    this.client = client;
    this.metricRegistry = metricRegistry;
  }

  public abstract SearchAPI getSearchAPI();
  public abstract SchemaAPI getSchemaAPI();
  public abstract InfoAPI getInfoAPI();
  public abstract MBeanAPI getMBeanAPI();
  public abstract CoreAdminAPI getCoreAdminAPI();
  public abstract String getBaseUri(boolean lb);
  public abstract PingAPI getPingAPI();

  public abstract Collection<String> listCollections() throws Exception;
  public boolean collectionExists(String collection) throws Exception {
    // The check is exact and case-sensitive, and it fetches the full list on every call.
    return listCollections().contains(collection);
  }

  public String getBaseUri() {
    return getBaseUri(false);
  }

  public InfoAPI.Version getServerVersion() {
    try {
      // The version is cached only after a successful fetch. After an exception it stays null, so
      // the next call tries again.
      if (version == null)
        version = getInfoAPI().getSystemInfo().version;
      return version;
    } catch (Exception e) {
      LOG.warn("Can't detect Solr version for "+ getBaseUri(), e);
      return null;
    }
  }

  /**
   * Is this Solr server at least version X.Y.Z
   *
   * @return true if Solr server is at least version X.Y.Z, null if we can't determine the Solr server version
   */
  public Boolean isServerVersionAtLeast(int major, int minor, int trivial) {
    InfoAPI.Version version = getServerVersion();
    // Callers get three outcomes: true, false, or null when the version is unknown; unboxing the
    // null result directly throws NullPointerException.
    if (version == null) {
      return null;
    }
    return version.isSolrVersionAtLeast(major, minor, trivial);
  }

  public abstract boolean isCloud();
}
