/*
 * Reads and edits a collection's Solr schema file as raw XML stored in ZooKeeper, through
 * ZkConfManager, for fields, dynamic fields, copy fields and field types. Each public call loads
 * the schema file that the collection's solrconfig.xml names. Reads select matching elements with
 * XPath and bind each one to a model class with Jackson's XmlMapper. Writes change the DOM and
 * save the whole document back. Add and update run validation first, and that validation reloads
 * the schema several more times.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Maps;
import com.ixsadex.apollo.solr.XmlUtils;
import com.ixsadex.apollo.solr.client.models.SolrCopyField;
import com.ixsadex.apollo.solr.client.models.SolrDynamicField;
import com.ixsadex.apollo.solr.client.models.SolrField;
import com.ixsadex.apollo.solr.client.models.SolrFieldType;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shaded.com.fasterxml.jackson.dataformat.xml.XmlMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class XmlSchemaAPI implements SchemaAPI {
  private static final Logger LOG = LoggerFactory.getLogger(XmlSchemaAPI.class);

  /**
   * Elements are looked up both directly under /schema and inside a /schema/fields or
   * /schema/types wrapper, so either schema layout is found; copy fields are only looked for under
   * /schema.
   */
  private static final String SCHEMA_PATH = "/schema";
  private static final String FIELDS_PATH = SCHEMA_PATH + "/fields";
  private static final String TYPES_PATH = SCHEMA_PATH + "/types";

  private static final String FIELD_ELEMENT = "field";
  private static final String COPY_FIELD_ELEMENT = "copyField";
  private static final String DYNAMIC_FIELD_ELEMENT = "dynamicField";
  private static final String TYPE_ELEMENT = "fieldType";
  /**
   * Type elements are read under either spelling, matched case-sensitively by name().
   */
  private static final String TYPE_ELEMENT_ALT_SPELLING = "fieldtype";

  private static final String[] FIELDS_PATHS = {SCHEMA_PATH, FIELDS_PATH};
  private static final String[] COPY_FIELDS_PATHS = {SCHEMA_PATH};
  private static final String[] TYPES_PATHS = {SCHEMA_PATH, TYPES_PATH};

  /**
   * Every schema read and every save goes through this manager; nothing is cached here, so each
   * call works on the ZooKeeper content as it is at that moment.
   */
  private final ZkConfManager zkConfManager;

  public XmlSchemaAPI(ZkConfManager zkConfManager) {
    this.zkConfManager = zkConfManager;
  }

  @Override
  public List<SolrField> getFields(String collection) throws Exception {
    return parseXmlElements(collection, SolrField.class, FIELDS_PATHS, new String[]{FIELD_ELEMENT});
  }

  @Override
  public void addField(String collection, SolrField field) throws Exception {
    validateField(collection, field, false);
    addObject(collection, FIELD_ELEMENT, field);
  }

  @Override
  public void updateField(String collection, SolrField field) throws Exception {
    validateField(collection, field, true);
    // The existing element is found by its name attribute alone and swapped for the serialized
    // field at the same position.
    updateObject(collection, FIELDS_PATHS, FIELD_ELEMENT, field, Collections.singletonMap("name", field.name));
  }

  @Override
  public void deleteField(String collection, String fieldName) throws Exception {
    removeXmlElement(collection, FIELDS_PATHS, FIELD_ELEMENT, Collections.singletonMap("name", fieldName));
  }

  @Override
  public Map<String, SolrField> getFieldsAsMap(String collection) throws Exception {
    // Guava's Maps.uniqueIndex throws IllegalArgumentException on a repeated key, so a schema
    // holding two fields with the same name makes this method, and validateField, fail.
    return Maps.uniqueIndex(getFields(collection), SolrField.KEY_FUNCTION);
  }

  @Override
  public List<SolrCopyField> getCopyFields(String collection) throws Exception {
    return parseXmlElements(collection, SolrCopyField.class, COPY_FIELDS_PATHS, new String[]{COPY_FIELD_ELEMENT});
  }

  @Override
  public void addCopyField(String collection, SolrCopyField field) throws Exception {
    validateCopyField(collection, field);
    addObject(collection, COPY_FIELD_ELEMENT, field);
  }

  @Override
  public void deleteCopyField(String collection, SolrCopyField field) throws Exception {
    //TODO in order to have full support for XML we need to support multiple dest fields per source field
    Map<String, String> attribs = new HashMap<>();
    // Both attributes must match and exactly one element may match, so two identical copyField
    // entries make findXmlElement throw instead of deleting either.
    attribs.put("source", field.source);
    attribs.put("dest", field.dest);
    removeXmlElement(collection, COPY_FIELDS_PATHS, COPY_FIELD_ELEMENT, attribs);
  }

  @Override
  public List<SolrDynamicField> getDynamicFields(String collection) throws Exception {
    return parseXmlElements(collection, SolrDynamicField.class, FIELDS_PATHS, new String[]{DYNAMIC_FIELD_ELEMENT});
  }

  @Override
  public void addDynamicField(String collection, SolrDynamicField field) throws Exception {
    validateField(collection, field, false);
    addObject(collection, DYNAMIC_FIELD_ELEMENT, field);
  }

  @Override
  public void updateDynamicField(String collection, SolrDynamicField field) throws Exception {
    validateField(collection, field, true);
    updateObject(collection, FIELDS_PATHS, DYNAMIC_FIELD_ELEMENT, field, Collections.singletonMap("name", field.name));
  }

  @Override
  public void deleteDynamicField(String collection, String fieldName) throws Exception {
    removeXmlElement(collection, FIELDS_PATHS, DYNAMIC_FIELD_ELEMENT, Collections.singletonMap("name", fieldName));
  }

  @Override
  public Map<String, SolrDynamicField> getDynamicFieldsAsMap(String collection) throws Exception {
    return Maps.uniqueIndex(getDynamicFields(collection), SolrDynamicField.KEY_FUNCTION);
  }

  @Override
  public List<SolrFieldType> getFieldTypes(String collection) throws Exception {
    return parseXmlElements(collection, SolrFieldType.class, TYPES_PATHS, new String[]{TYPE_ELEMENT, TYPE_ELEMENT_ALT_SPELLING});
  }

  @Override
  public Map<String, SolrFieldType> getFieldTypesAsMap(String collection) throws Exception {
    return Maps.uniqueIndex(getFieldTypes(collection), SolrFieldType.KEY_FUNCTION);
  }

  /**
   * The field must have a name and a type that exists among the schema's field types, and its name
   * must already be present for an update or absent for an add. Dynamic fields are compared only
   * with dynamic field names, and plain fields only with plain field names. Each lookup rereads
   * the schema from ZooKeeper.
   */
  private void validateField(String collection, SolrField field, boolean update) throws Exception {
    Map<String, SolrFieldType> fieldTypes = getFieldTypesAsMap(collection);
    if (field.name == null)
      throw new IllegalArgumentException("Field " + field + " should have a name");
    if (field.type == null) {
      throw new IllegalArgumentException("Field " + field.name + " does not have type property");
    }
    if (!fieldTypes.containsKey(field.type)) {
      throw new IllegalArgumentException("Field " + field.name + " has invalid field type");
    }

    Set<String> currentFieldNames;
    if (field instanceof SolrDynamicField) {
      currentFieldNames = new HashSet<>(getDynamicFieldsAsMap(collection).keySet());
    } else {
      currentFieldNames = new HashSet<>(getFieldsAsMap(collection).keySet());
    }
    if (update) {
      if (!currentFieldNames.contains(field.name)) {
        throw new IllegalArgumentException("Field " + field.name + " does not exist in the schema");
      }
    } else {
      if (currentFieldNames.contains(field.name)) {
        throw new IllegalArgumentException("Field " + field.name + " already exists in the schema");
      }
    }
  }

  /**
   * Only checks that source and dest are set; neither is checked against the existing fields.
   */
  private void validateCopyField(String collection, SolrCopyField copyField) throws Exception {
    if (copyField.source == null) {
      throw new IllegalArgumentException("Copy field " + copyField + " should have source property");
    }
    if (copyField.dest == null) {
      throw new IllegalArgumentException("Copy field " + copyField + " should have dest property");
    }
  }

  /**
   * Each matching element is serialized back to bytes and bound to clazz separately, so results
   * keep document order; if nothing matches, the list is empty.
   */
  private <T> List<T> parseXmlElements(String collection, Class<T> clazz, String[] paths, String[] elementNames) throws Exception {
    List<T> res = new ArrayList<>();
    XmlMapper xmlMapper = new XmlMapper();
    Document doc = zkConfManager.getXmlConfig(collection, zkConfManager.getSchemaFile(collection));
    NodeList items = findXmlElements(doc, paths, elementNames);
    for (int i = 0; i < items.getLength(); i++) {
      Node node = items.item(i);
      // Only element nodes are bound; any other node in the result set is skipped.
      if (node instanceof Element) {
        byte[] data = XmlUtils.serializeXmlDocument(node);
        T field = xmlMapper.readValue(data, clazz);
        res.add(field);
      }
    }

    return res;
  }

  private NodeList findXmlElements(Document doc, String[] paths, String[] elementNames) throws Exception {
    XPath xpath = XPathFactory.newInstance().newXPath();
    String expr = xpathExpression(paths, elementNames);
    NodeList items = (NodeList) xpath.evaluate(expr, doc, XPathConstants.NODESET);

    return items;
  }

  /**
   * Builds a union with one location step per path. For paths {"/schema", "/schema/fields"} and
   * the name {"field"}, the result is "/schema/field | /schema/fields/field". With the names
   * {"fieldType", "fieldtype"}, each step becomes *[name() = "fieldType" or name() = "fieldtype"]
   * instead.
   */
  private String xpathExpression(String[] paths, String[] elementNames) {
    List<String> exprs = new ArrayList<>();
    for (String path : paths) {
      String tagNameExpr;
      if (elementNames.length == 1) {
        tagNameExpr = elementNames[0];
      } else {
        List<String> namePredicates = new ArrayList<>();
        for (String name : elementNames) {
          namePredicates.add("name() = \"" + name + "\"");
        }
        tagNameExpr = "*[" + StringUtils.join(namePredicates, " or ") + "]";
      }
      exprs.add(path + "/" + tagNameExpr);
    }
    return StringUtils.join(exprs, " | ");
  }

  /**
   * The target must match exactly one element (see findXmlElement); it is detached from its parent
   * and the whole schema file is saved.
   */
  private void removeXmlElement(String collection, String[] paths, String elementName, Map<String, String> attributes) throws Exception {
    Document doc = zkConfManager.getXmlConfig(collection, zkConfManager.getSchemaFile(collection));
    Node nodeToRemove = findXmlElement(doc, paths, elementName, attributes);
    nodeToRemove.getParentNode().removeChild(nodeToRemove);
    zkConfManager.saveXmlConfig(collection, zkConfManager.getSchemaFile(collection), doc);
  }

  /**
   * Takes a single element name plus an attribute predicate. Zero matches or more than one match
   * throw IllegalArgumentException, so callers always act on exactly one element.
   */
  private Element findXmlElement(Document doc, String[] paths, String elementName, Map<String, String> attributes) throws Exception {
    String attrExpr = attributesExpression(attributes);
    List<String> exprs = new ArrayList<>();
    for (String path : paths) {
      exprs.add(path + "/" + elementName + attrExpr);
    }
    String expr = StringUtils.join(exprs, " | ");
    XPath xpath = XPathFactory.newInstance().newXPath();
    NodeList items = (NodeList) xpath.evaluate(expr, doc, XPathConstants.NODESET);
    if (items.getLength() == 0) {
      throw new IllegalArgumentException("Can't find XML node matching <" + expr + "> expression");
    } else if (items.getLength() > 1) {
      throw new IllegalArgumentException("Found multiple XML node matching <" + expr + "> expression");
    }

    return (Element)items.item(0);
  }

  private String attributesExpression(Map<String, String> attributes) {
    if (attributes == null || attributes.isEmpty()) return "";

    List<String> exprs = new ArrayList<>();
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      exprs.add("@" + entry.getKey() + "=" + xpathLiteral(entry.getValue()));
    }
    return "[" + StringUtils.join(exprs, " and ") + "]";
  }

  // quotes a value as an XPath string literal, so quotes inside it can't change the expression
  private static String xpathLiteral(String value) {
    // String.valueOf turns a null value into the text "null", so the predicate compares against
    // that string.
    String s = String.valueOf(value);
    if (s.indexOf('\'') < 0) return "'" + s + "'";
    // A value containing a single quote but no double quote is wrapped in double quotes instead.
    if (s.indexOf('"') < 0) return "\"" + s + "\"";

    // A value with both quote kinds is split on single quotes: a'b"c becomes concat('a', "'",
    // 'b"c'). The -1 split limit keeps trailing empty parts, so a value ending in a quote still
    // ends with that quote.
    StringBuilder sb = new StringBuilder("concat(");
    String[] parts = s.split("'", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) sb.append(", \"'\", ");
      sb.append("'").append(parts[i]).append("'");
    }
    return sb.append(")").toString();
  }

  private void addObject(String collection, String elementName, Object object) throws Exception {
    Document doc = zkConfManager.getXmlConfig(collection, zkConfManager.getSchemaFile(collection));

    Node nextChild = null;
    // This always searches the field paths; because they include /schema, copyField elements under
    // the root are found too.
    NodeList items = findXmlElements(doc, FIELDS_PATHS, new String[]{elementName});
    if (items.getLength() > 0) {
      // last existing XML field element is found
      Element lastFieldEl = (Element)items.item(items.getLength() - 1);
      // The new element normally lands right after the last existing one by inserting before its
      // next sibling. If that last element is its parent's final child, the new element goes just
      // before it instead.
      if (lastFieldEl.getNextSibling() != null) {
        nextChild = lastFieldEl.getNextSibling();
      } else {
        nextChild = lastFieldEl;
      }
    }
    // With no existing element of this name there is nothing to insert next to, so the first
    // element of a kind cannot be added through this method.
    if (nextChild == null)
      throw new IllegalStateException("Could not find XML elements '" + elementName + "' in schema file");

    XmlMapper xmlMapper = new XmlMapper();
    byte[] data = xmlMapper.writeValueAsBytes(object);
    // The XmlMapper output is parsed as its own document and then imported, because a node must
    // belong to doc before it can be inserted there.
    Element el = (Element)doc.importNode(XmlUtils.parseXmlDocument(data).getDocumentElement(), true);

    nextChild.getParentNode().insertBefore(el, nextChild);
    zkConfManager.saveXmlConfig(collection, zkConfManager.getSchemaFile(collection), doc);
  }

  private void updateObject(String collection, String[] paths, String elementName, Object object, Map<String, String> keys) throws Exception {
    Document doc = zkConfManager.getXmlConfig(collection, zkConfManager.getSchemaFile(collection));
    Element existingElement = findXmlElement(doc, paths, elementName, keys);

    XmlMapper xmlMapper = new XmlMapper();
    byte[] data = xmlMapper.writeValueAsBytes(object);
    Element el = (Element)doc.importNode(XmlUtils.parseXmlDocument(data).getDocumentElement(), true);

    // Inserting the new element before removing the old one keeps it at the old element's position
    // among its siblings.
    existingElement.getParentNode().insertBefore(el, existingElement);
    existingElement.getParentNode().removeChild(existingElement);
    zkConfManager.saveXmlConfig(collection, zkConfManager.getSchemaFile(collection), doc);
  }

  /**
   * Manual check: builds a Jersey client with POJO JSON mapping and opens a SolrCloudClient to a
   * local node. It then prints the schema file name, config set, raw schema bytes, parsed document
   * and fields of a collection named "test". The client is closed even if a call throws.
   */
  public static void main(String[] args) throws Exception {
    ClientConfig clientConfig = new DefaultClientConfig();
    clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
    Client client = Client.create(clientConfig);
    MetricRegistry metricRegistry = new MetricRegistry();

    SolrCloudClient solrClient = new SolrCloudClient("localhost:8777", client, metricRegistry);

    try {
      System.out.println(solrClient.getZkConfManager().getSchemaFile("test"));
      System.out.println(solrClient.getZkConfManager().getConfigSetForCollection("test"));
      System.out.println(new String(solrClient.getZkConfManager().getCollectionConfig("test", solrClient.getZkConfManager().getSchemaFile("test"))));
      System.out.println(solrClient.getZkConfManager().getXmlConfig("test", solrClient.getZkConfManager().getSchemaFile("test")));
      System.out.println(solrClient.getXmlSchemaAPI().getFields("test"));
    } finally {
      solrClient.close();
    }

  }
}
