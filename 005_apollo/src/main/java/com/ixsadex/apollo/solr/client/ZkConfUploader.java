/*
 * Uploads a Solr config set, packaged as a zip on the classpath, into ZooKeeper under /configs,
 * and can delete such a config set again. For the one-argument upload, chooseBestTemplate picks a
 * template from the Solr version reported by the Info API. uploadConfigsFromResourceZip then
 * copies the resource to a temp file, extracts it into a temp directory and hands the directory to
 * the File-based upload. That upload picks a free znode name, and uploadToZk mirrors the directory
 * tree into znodes. Both temp artefacts are removed in finally blocks.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.solr.Utils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.zookeeper.CreateMode;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * A wrapper for Apache Curator that makes it easier to upload and remove collection configs.
 */
public class ZkConfUploader {
  private static final Logger LOG = LoggerFactory.getLogger(ZkConfUploader.class);
  /**
   * Each config set is a child znode named after it, and upload and delete both build paths as
   * CONFIGS_ZKNODE + "/" + name.
   */
  public static final String CONFIGS_ZKNODE = "/configs";

  /**
   * Used with matches(), so the whole version string must fit; "4.10.3" gives groups 4, 10 and 3,
   * while a string with a trailing suffix does not match.
   */
  private static final Pattern SOLR_VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+).(\\d+)");
  private static final String LATEST_TEMPLATE = "solr/conf/5.1.0.zip";
  private static final String SAFEST_TEMPLATE = "solr/conf/4.4.0.zip";

  private final InfoAPI infoApi;
  private final CuratorFramework curator;

  /**
   * Both collaborators are fixed for the life of the instance; the Info API is only consulted when
   * a template has to be chosen.
   */
  ZkConfUploader(CuratorFramework curator, InfoAPI infoAPI) {
    this.curator = curator;
    this.infoApi = infoAPI;
  }

  /**
   * Upload config set for a collection. Appropriate template is chosen based on detected Solr version.
   *
   * @param collection Collection Name
   * @throws Exception
   */
  public String uploadConfigsForCollection(String collection) throws Exception {
    // The template is chosen again on every call, so each call queries Solr for its version.
    String template =  chooseBestTemplate();
    LOG.info("Uploading '{}' config set for collection '{}'", template, collection);
    return uploadConfigsFromResourceZip(template, collection);
  }

  /**
   * Upload particular config set template for a collection.
   *
   * @param collection Collection Name
   * @param template path to resource, config set template 
   * @throws Exception
   */
  public String uploadConfigsForCollection(String collection, String template) throws Exception {
    LOG.info("Uploading '{}' config set for collection '{}'", template, collection);
    return uploadConfigsFromResourceZip(template, collection);
  }

  /**
   * Deletes a config set and all of its children from ZooKeeper.
   *
   * @param configSet Config Set name which corresponds to ZK znode name
   * @throws Exception
   */
  public void deleteConfigSet(String configSet) throws Exception {
    // For configSet "foo" this is "/configs/foo"; deletingChildrenIfNeeded removes the whole
    // subtree, not just an empty node.
    String path = CONFIGS_ZKNODE +  "/" + configSet;
    curator.delete()
        .deletingChildrenIfNeeded()
        .forPath(path);
  }

  /**
   * Resolution order: exact version resource, then the same major.minor with patch 0, then LATEST
   * for 5.1+ and any major above 5, otherwise SAFEST. For example, "4.10.3" with no matching
   * resources tries solr/conf/4.10.3.zip, then solr/conf/4.10.0.zip, and returns SAFEST because
   * major 4 is below 5.
   */
  private String chooseBestTemplate() {
    String solrVersion;
    try {
      // Any exception from the lookup, including a missing nested object, falls back to the safest
      // template instead of failing the upload.
      solrVersion = infoApi.getSystemInfo().version.solrSpecVersion;
    } catch (Exception e) {
      LOG.warn("Could not detect Solr version (exception talking to Solr Info API), fallback to {} template",
          SAFEST_TEMPLATE, e);
      return SAFEST_TEMPLATE;
    }

    Matcher m = SOLR_VERSION_PATTERN.matcher(solrVersion);

    if (m.matches()) {
      int major = Integer.parseInt(m.group(1));
      int minor = Integer.parseInt(m.group(2));
      int bugfix = Integer.parseInt(m.group(3));

      if (checkConfigs(major, minor, bugfix)) {
        return filename(major, minor, bugfix);
      }

      if (checkConfigs(major, minor, 0)) {
        return filename(major, minor, 0);
      }

      if (major == 5 && minor >= 1) {
        return LATEST_TEMPLATE;
      }

      if (major > 5) {
        return LATEST_TEMPLATE;
      }

      return SAFEST_TEMPLATE;

    }

    LOG.warn("Not supported Solr version {}, fallback to {} template", solrVersion, SAFEST_TEMPLATE);
    return SAFEST_TEMPLATE;
  }

  private String filename(int major, int minor, int bugfix) {
    return "solr/conf/" + major + "." + minor + "." + bugfix + ".zip";
  }

  /**
   * Only checks that the resource is present on the classpath; it does not open or validate the
   * zip.
   */
  private boolean checkConfigs(int major, int minor, int bugfix) {
    String filename = filename(major, minor, bugfix);
    if (getClass().getClassLoader().getResource(filename) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the config set name actually used, which can differ from the collection name. If the
   * resource is missing, an IllegalArgumentException is thrown and the temp zip is still deleted.
   * A failure while deleting the extraction directory is swallowed, so it never replaces the
   * upload's result or exception.
   */
  public String uploadConfigsFromResourceZip(String resourcePath, String collection) throws Exception {

    File zipFile = Utils.createTempFile(false);
    String configSet;

    try {
      InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath);
      if (is == null) throw new IllegalArgumentException("Could not load Solr configs from " + resourcePath);
      FileUtils.copyInputStreamToFile(is, zipFile);

      File tmpDir = Utils.createTempFile(true);
      try {

        Utils.extract(zipFile, tmpDir);

        configSet = this.uploadConfigsForCollection(tmpDir, collection);
      } finally {
        try {
          FileUtils.deleteDirectory(tmpDir);
        } catch (IOException exc) {
          // ignore ...
        }
      }
    } finally {
      FileUtils.deleteQuietly(zipFile);
    }
    return configSet;
  }

  /**
   * The config set is named after the collection unless that znode already exists; then a random
   * suffix is added, e.g. "test_" followed by a UUID, so an existing config set is never
   * overwritten.
   */
  public String uploadConfigsForCollection(File confDir, String collection) throws Exception {
    String configSet = collection;

    // include some randomness when the targetConfigSet already exists
    if (curator.checkExists().forPath(CONFIGS_ZKNODE + "/" + configSet) != null) {
      configSet = collection + "_" + UUID.randomUUID().toString();
    }

    uploadToZk(confDir, CONFIGS_ZKNODE + "/" + configSet);
    return configSet;
  }

  /**
   * Depth-first copy: it creates a persistent znode for the directory, then one persistent znode
   * per file holding the file's bytes, and recurses into subdirectories. listFiles returns null
   * when dir is not a readable directory, which is turned into an IllegalArgumentException.
   */
  private void uploadToZk(File dir, String zkPath) throws Exception {
    File[] files = dir.listFiles();
    if (files == null)
      throw new IllegalArgumentException("Illegal directory: " + dir);

    // create the node for this directory
    ((ACLBackgroundPathAndBytesable)curator.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT))
        .forPath(zkPath);

    for (File file : files) {
      // Entries whose names start with "." are skipped, together with everything beneath them.
      if (file.getName().startsWith("."))
        continue;
      String fileZkPath = zkPath + "/" + file.getName();
      if (!file.isDirectory()) {
        ((ACLBackgroundPathAndBytesable)curator.create()
            .withMode(CreateMode.PERSISTENT))
            .forPath(fileZkPath, FileUtils.readFileToByteArray(file));
      } else {
        uploadToZk(file, fileZkPath);
      }
    }
  }

  /**
   * Manual driver: connects to a SolrCloudClient at a fixed address, uploads three fixed templates
   * under fixed names, then runs version-based selection for "test". The client is closed even if
   * an upload fails.
   */
  public static void main(String[] args) throws Exception {
    final ClientConfig clientConfig = new DefaultClientConfig();
    // Turns on Jersey's POJO-to-JSON mapping for the client.
    clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

    Client client = Client.create(clientConfig);

    MetricRegistry metricRegistry = new MetricRegistry();

    SolrCloudClient solrClient = new SolrCloudClient("localhost:9888", client, metricRegistry);

    try {
      solrClient.getZkConfUploader().uploadConfigsFromResourceZip("solr/conf/4.4.0.zip", "440");
      solrClient.getZkConfUploader().uploadConfigsFromResourceZip("solr/conf/4.5.0.zip", "450");
      solrClient.getZkConfUploader().uploadConfigsFromResourceZip("solr/conf/4.6.0.zip", "460");
      solrClient.getZkConfUploader().uploadConfigsForCollection("test");
    } finally {
      solrClient.close();
    }
  }
}
