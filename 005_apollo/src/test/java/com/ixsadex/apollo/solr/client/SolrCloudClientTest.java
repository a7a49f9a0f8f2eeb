package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.solr.client.models.SolrField;
import com.sun.jersey.api.client.Client;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Solr client library against the SolrCloud stand-in (Solr 5.5.5, one node).
 */
public class SolrCloudClientTest {

  private static SolrStandIn solr;
  private static SolrCloudClient cloud;

  @BeforeClass
  public static void startSolr() throws Exception {
    solr = SolrStandIn.start();
    cloud = new SolrCloudClient(solr.zkHost, Client.create(), new MetricRegistry());
  }

  @AfterClass
  public static void stopSolr() throws Exception {
    // Either may be null if startup failed, so each is checked before closing.
    if (cloud != null) cloud.close();
    if (solr != null) solr.stop();
  }

  @Test
  public void collectionLifecycle() throws Exception {
    assertTrue(cloud.isServerVersionAtLeast(4, 8, 0));
    assertEquals("5.5.5", cloud.getInfoAPI().getSystemInfo().version.solrSpecVersion);

    cloud.createCollection(new CollectionsAPI.CreateCollectionCmd("c1", 1, 1));
    assertTrue(cloud.listCollections().contains("c1"));
    // The collection's config set in ZooKeeper takes the collection's name.
    assertEquals("c1", cloud.getZkConfManager().getConfigSetForCollection("c1"));
    assertTrue(cloud.getPingAPI().ping("c1"));

    // schema edit in ZooKeeper, taken up by Solr on reload
    assertEquals("binary", cloud.getSchemaAPI().getDynamicFieldsAsMap("c1").get("*_bin").type);
    cloud.getSchemaAPI().addField("c1", new SolrField("rawdata_bin", "binary", false, true, false));
    cloud.reloadCollection("c1");
    assertTrue(cloud.getSchemaAPI().getFieldsAsMap("c1").containsKey("rawdata_bin"));

    // the node alone, as a standalone Solr: its cores, their ping and schema
    StandaloneSolrClient node = new StandaloneSolrClient(solr.solrUrl, Client.create(), new MetricRegistry());
    // Seen through the node alone, the cloud collection appears as a core whose name starts with
    // c1_shard1.
    String core = node.listCollections().iterator().next();
    assertTrue(core.startsWith("c1_shard1"));
    assertTrue(node.getPingAPI().ping(core));
    assertFalse(node.getSchemaAPI().getFieldsAsMap(core).get("rawdata_bin").indexed);
    assertNull(cloud.getCoresInitFailures("c1"));

    cloud.deleteCollection("c1", true);
    assertFalse(cloud.listCollections().contains("c1"));
    // Deleting with true also removes the config set, so /configs/c1 no longer exists.
    assertNull(cloud.getCuratorFramework().checkExists().forPath("/configs/c1"));
  }

  @Test
  public void pingOfMissingCollectionIsFalse() throws Exception {
    assertFalse(cloud.getPingAPI().ping("nosuch"));
  }

  @Test
  public void solrErrorIsThrownWithItsMessage() throws Exception {
    try {
      cloud.getCollectionsAPI().deleteCollection("nosuch");
      fail();
    } catch (SolrAPIException e) {
      // Solr's 400 and its message, which names the missing collection, reach the caller through
      // SolrAPIException.
      assertEquals(400, e.error.code);
      assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
    }
  }
}
