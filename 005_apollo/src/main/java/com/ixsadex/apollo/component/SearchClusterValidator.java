/*
 * Checks that a SearchCluster's connect string reaches a usable Solr deployment. It returns null
 * when it does and a readable error message when it does not. A cloud cluster is probed through a
 * short-lived Curator client: the ZooKeeper root, a /live_nodes znode with at least one child,
 * then the Solr version and cluster state through a SolrCloudClient built on that Curator client.
 * A standalone cluster is probed over HTTP for its version and core status. Each check catches its
 * own exceptions, logs them and returns them as the message.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.solr.client.InfoAPI;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.solr.client.StandaloneSolrClient;

import java.io.IOException;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.data.Stat;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
public class SearchClusterValidator {

  private static final Logger LOG = LoggerFactory.getLogger(SearchClusterValidator.class);

  private final ClientComponent clientComponent;
  private final MetricRegistry metricRegistry;

  @Inject
  public SearchClusterValidator(ClientComponent clientComponent, MetricRegistry metricRegistry) {
    this.clientComponent = clientComponent;
    this.metricRegistry = metricRegistry;
  }

  /**
   * Returns null on success, or the message of the first failing check, because each check returns
   * as soon as it fails. A null or empty connect string is rejected before any network call.
   */
  public String validate(SearchCluster sc) {
    if (sc == null) {
      return "cannot create a null " + SearchCluster.class.getSimpleName();
    }
    if (sc.getConnectString() == null || sc.getConnectString().isEmpty()) {
      return "connectString cannot be null or blank";
    }
    if (sc.isCloud()) {
      // validate against a live ZK ensemble

      // fork a new curator framework for the provided connect string
      CuratorFramework curator = ApolloCuratorFrameworkFactory.newClient(sc.getConnectString(), new ExponentialBackoffRetry(100, 1));
      // The Curator client is built per call with ExponentialBackoffRetry(100, 1), a 100 ms base
      // sleep and a single retry, so an unreachable ensemble fails fast. The outer finally closes
      // it on every return path.
      try {
        curator.start();
        try {
          Stat root = curator.checkExists().forPath("/");
          if (root == null) {
            return "connectString does not point to a valid ZooKeeper instance";
          }
          // A ZooKeeper that answers but has no /live_nodes znode is reachable yet not holding
          // SolrCloud state, so it gets its own message.
          final Stat liveNodes = curator.checkExists().forPath("/live_nodes");
          if (liveNodes == null) {
            return "connectString does not point to a valid Solr ZooKeeper instance - there's no /live_nodes znode";
          }
          // An existing /live_nodes znode with no children means no Solr node is currently
          // registered.
          final List<String> nodes = curator.getChildren().forPath("/live_nodes");
          if (nodes == null || nodes.isEmpty()) {
            return "connectString does not point to a valid Solr ZooKeeper instance - there's no registered nodes under /live_nodes znode";
          }
        } catch (Exception e) {
          String res = "got exception checking Solr Zk address: " + e.getMessage();
          LOG.warn(res, e);
          return res;
        }
        try {
          // The SolrCloudClient reuses the started Curator client. It is closed in the inner
          // finally, before the outer finally closes Curator, and a close failure is ignored so it
          // cannot replace the validation result.
          SolrCloudClient solrClient = new SolrCloudClient(curator, clientComponent.getJerseyClient(), metricRegistry);
          try {
            String versionError = checkSolrVersion(solrClient);
            if (versionError != null) {
              return versionError;
            }
            // check that we can get the cluster state
            solrClient.getClusterState();
          } finally {
            try {
              solrClient.close();
            } catch (IOException ignore) {}
          }
        } catch (Exception e) {
          String res = "got exception checking Solr cluster state through Solr Zookeeper API: " + e.getMessage();
          LOG.warn(res, e);
          return res;
        }
      } finally {
        curator.close();
      }
    } else {
      // validate against the Solr API at the connect string
      StandaloneSolrClient solrClient = new StandaloneSolrClient(sc.getConnectString(), clientComponent.getJerseyClient(),
          clientComponent.getMetricRegistry());
      try {
        String versionError = checkSolrVersion(solrClient);
        if (versionError != null) {
          return versionError;
        }
        try {
          // Core status is only logged; a failure in the call or in reading its response becomes
          // the returned message.
          LOG.info("Core Admin API response while validating SearchCluster: " + solrClient.getCoreAdminAPI().getAllCoreStatus().toString());
        } catch (Exception e) {
          String res = "could not call Core Admin API and parse response: " + e.getMessage();
          LOG.warn(res, e);
          return res;
        }
      } finally {
        try {
          solrClient.close();
        } catch (IOException ignore) {}
      }
    }
    return null;
  }

  private static final int MIN_SOLR_VERSION_MAJOR = 4;
  private static final int MIN_SOLR_VERSION_MINOR = 2;
  private static final int MIN_SOLR_VERSION_TRIVIAL = 0;
  private static final String MIN_SOLR_VERSION_STR = MIN_SOLR_VERSION_MAJOR + "." + MIN_SOLR_VERSION_MINOR + "." +
                                                     MIN_SOLR_VERSION_TRIVIAL;
  /**
   * Returns null when the server reports 4.2.0 or newer, otherwise a message naming the server's
   * luceneSpecVersion. A failure fetching system info is returned as a message instead of being
   * thrown.
   */
  private String checkSolrVersion(SolrClient solrClient) {
    try {
      InfoAPI infoAPI = solrClient.getInfoAPI();
      InfoAPI.SystemInfo systemInfo = infoAPI.getSystemInfo();
      if (!systemInfo.version.isSolrVersionAtLeast(MIN_SOLR_VERSION_MAJOR, MIN_SOLR_VERSION_MINOR, MIN_SOLR_VERSION_TRIVIAL)) {
        return "provided Solr server has version '" + systemInfo.version.luceneSpecVersion +
               "', whereas minimal supported version is '" + MIN_SOLR_VERSION_STR + "'";
      }
    } catch (Exception e) {
      String res = "could not check Solr version: " + e.getMessage();
      LOG.warn(res, e);
      return res;
    }
    return null;
  }
}
