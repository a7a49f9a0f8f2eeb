package com.ixsadex.apollo.solr.client;

import com.ixsadex.apollo.solr.XmlUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.utils.ZKPaths;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ZkConfManager {
  private static final Logger LOG = LoggerFactory.getLogger(ZkConfManager.class);

  private static final String COLLECTIONS_ZKNODE = "/collections";

  private static final String SOLRCONFIG = "solrconfig.xml";
  private static final String MANAGED_SCHEMA = "managed-schema.xml";
  private static final String SCHEMA = "schema.xml";

  private static final String CLASSIC_INDEX_SCHEMA_FACTORY = "ClassicIndexSchemaFactory";
  private static final String MANAGED_INDEX_SCHEMA_FACTORY = "ManagedIndexSchemaFactory";

  private static final String DEFAULT_MANAGED_SCHEMA_RESOURCE_NAME = "managed-schema";

  private CuratorFramework curator;

  public ZkConfManager(CuratorFramework curator) {
    this.curator = curator;
  }

  /*
    The current schema file depends on "schemaFactory" element in solrconfig.xml.
    If there is no explicit "schemaFactory" XML element it means we're using ClassicIndexSchemaFactory that loads schema.xml file.
    If ManagedIndexSchemaFactory is used, then we use either value from "managedSchemaResourceName" XML element (if provided)
    or default value of "managed-schema" file.
   */
  public String getSchemaFile(String collection) throws Exception {
    Document doc = getXmlConfig(collection, SOLRCONFIG);
    XPath xpath = XPathFactory.newInstance().newXPath();
    Element sf = (Element)xpath.evaluate("/config/schemaFactory", doc, XPathConstants.NODE);
    if (sf != null) {
      // A factory with any other class falls through to schema.xml, the same as having no factory
      // at all.
      if (CLASSIC_INDEX_SCHEMA_FACTORY.equals(sf.getAttribute("class"))) {
        return SCHEMA;
      } else if (MANAGED_INDEX_SCHEMA_FACTORY.equals(sf.getAttribute("class"))) {
        // The XPath is relative to the schemaFactory element, so only its direct str child named
        // managedSchemaResourceName counts.
        Element el = (Element)xpath.evaluate("str[@name='managedSchemaResourceName']", sf, XPathConstants.NODE);
        if (el != null) {
          return el.getTextContent();
        } else {
          return DEFAULT_MANAGED_SCHEMA_RESOURCE_NAME;
        }
      }
    }
    return SCHEMA;
  }

  /**
   * Replaces any schemaFactory with a mutable ManagedIndexSchemaFactory, appended as the last
   * child of the root element, and saves solrconfig.xml. No schema content is copied into the
   * managed file here.
   */
  public void enableSchemaApi(String collection) throws Exception {
    Document doc = getXmlConfig(collection, SOLRCONFIG);
    XPath xpath = XPathFactory.newInstance().newXPath();
    Element el = (Element)xpath.evaluate("/config/schemaFactory", doc, XPathConstants.NODE);
    if (el != null) {
      // remove old 'schemaFactory' element from the doc
      el.getParentNode().removeChild(el);
    }
    el = doc.createElement("schemaFactory");
    el.setAttribute("class", MANAGED_INDEX_SCHEMA_FACTORY);

    Element mutableEl = doc.createElement("bool");
    mutableEl.setAttribute("name", "mutable");
    mutableEl.appendChild(doc.createTextNode("true"));
    el.appendChild(mutableEl);

    Element fileNameEl = doc.createElement("str");
    fileNameEl.setAttribute("name", "managedSchemaResourceName");
    // This name differs from the "managed-schema" default that getSchemaFile uses when no name is
    // given, so after this call getSchemaFile returns managed-schema.xml.
    fileNameEl.appendChild(doc.createTextNode(MANAGED_SCHEMA));
    el.appendChild(fileNameEl);

    doc.getDocumentElement().appendChild(el);
    saveXmlConfig(collection, SOLRCONFIG, doc);

  }

  /**
   * Copies the current managed schema to schema.xml, switches solrconfig.xml to
   * ClassicIndexSchemaFactory, and returns the managed file name for removeManagedSchema. The copy
   * must come first: once the classic factory is saved, getSchemaFile returns schema.xml and the
   * managed name can no longer be found.
   */
  public String disableSchemaApi(String collection) throws Exception {
    String oldSchemaFile = renameSchemaBack(collection);

    Document doc = getXmlConfig(collection, SOLRCONFIG);
    XPath xpath = XPathFactory.newInstance().newXPath();
    Element el = (Element)xpath.evaluate("/config/schemaFactory", doc, XPathConstants.NODE);
    if (el != null) {
      // remove old 'schemaFactory' element from the doc
      el.getParentNode().removeChild(el);
    }
    el = doc.createElement("schemaFactory");
    el.setAttribute("class", CLASSIC_INDEX_SCHEMA_FACTORY);

    doc.getDocumentElement().appendChild(el);
    saveXmlConfig(collection, SOLRCONFIG, doc);

    return oldSchemaFile;
  }

  /**
   * Copies bytes only and leaves the managed file in place. If the collection already uses the
   * classic factory, the name resolves to schema.xml and that file is rewritten onto itself. A
   * missing file throws IllegalStateException.
   */
  private String renameSchemaBack(String collection) throws Exception {
    String configSet = getConfigSetForCollection(collection);
    String managedSchemaFilename = getSchemaFile(collection);

    String managedSchemaZnode = getPathForConfigFile(configSet, managedSchemaFilename);
    if (curator.checkExists().forPath(managedSchemaZnode) != null) {
      byte[] data = getCollectionConfig(collection, managedSchemaFilename);
      saveCollectionConfig(collection, SCHEMA, data);

      return managedSchemaFilename;
    } else {
      throw new IllegalStateException("Could not find " + managedSchemaFilename + " file in Zk configSet for collection " + collection);
    }
  }

  /**
   * Does nothing when the node is absent, so repeated calls with the same name are harmless.
   */
  public void removeManagedSchema(String collection, String managedSchemaFilename) throws Exception {
    String configSet = getConfigSetForCollection(collection);
    String managedSchemaZnode = getPathForConfigFile(configSet, managedSchemaFilename);

    if (curator.checkExists().forPath(managedSchemaZnode) != null) {
      curator.delete().forPath(managedSchemaZnode);
    }
  }

  public void disableDocumentCache(String collection) throws Exception {
    disableCache(collection, "documentCache");
  }

  /**
   * Removes the named cache element under /config/query if present; solrconfig.xml is saved even
   * when nothing was removed.
   */
  private void disableCache(String collection, String cacheName) throws Exception {
    Document doc = getXmlConfig(collection, SOLRCONFIG);
    XPath xpath = XPathFactory.newInstance().newXPath();
    Element el = (Element)xpath.evaluate("/config/query/" + cacheName, doc, XPathConstants.NODE);
    if (el != null) {
      el.getParentNode().removeChild(el);
    }
    saveXmlConfig(collection, SOLRCONFIG, doc);
  }

  public String getConfigSetForCollection(String collection) throws Exception {
    String node = ZKPaths.makePath(COLLECTIONS_ZKNODE, collection);
    byte[] data = curator.getData().forPath(node);

    ObjectMapper mapper = new ObjectMapper();
    // CollectionProperties ignores every other property, so only configName is required to parse.
    CollectionProperties props = mapper.readValue(data, CollectionProperties.class);
    return props.configName;
  }

  @JsonIgnoreProperties(ignoreUnknown=true)
  private static class CollectionProperties {
    public String configName;
  }

  public byte[] getCollectionConfig(String collection, String configPath) throws Exception {
    String configSet = getConfigSetForCollection(collection);
    String node = getPathForConfigFile(configSet, configPath);
    return curator.getData().forPath(node);
  }

  /**
   * Overwrites an existing node or creates a new one. The plain create does not build missing
   * parent nodes, so the config set node must already exist.
   */
  public void saveCollectionConfig(String collection, String configPath, byte[] data) throws Exception {
    String configSet = getConfigSetForCollection(collection);
    String node = getPathForConfigFile(configSet, configPath);

    if (curator.checkExists().forPath(node) != null) {
      curator.setData().forPath(node, data);
    } else {
      curator.create().forPath(node, data);
    }
  }

  public Document getXmlConfig(String collection, String configPath) throws Exception {
    byte[] data = getCollectionConfig(collection, configPath);
    return XmlUtils.parseXmlDocument(data);
  }

  public void saveXmlConfig(String collection, String configPath, Document doc) throws Exception {
    byte[] data = XmlUtils.serializeXmlDocument(doc);
    saveCollectionConfig(collection, configPath, data);
  }

  /**
   * For config set "conf1" and file "schema.xml", the path is /configs/conf1/schema.xml.
   */
  public String getPathForConfigFile(String configSet, String configName) {
    String configPath = getPathForConfigSet(configSet);
    return ZKPaths.makePath(configPath, configName);
  }

  public String getPathForConfigSet(String configSet) {
    return ZKPaths.makePath("/configs", configSet);
  }
}
