/*
 * Parses the bytes of a Solr config file into a DOM Document and serializes a Document or any
 * single node back into UTF-8 bytes, so a file can be read, changed in memory and written out
 * again.
 */
package com.ixsadex.apollo.solr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DOM parsing and serialization of Solr config files (UTF-8).
 */
public class XmlUtils {

  /**
   * Holds only static helpers, so no instances are made.
   */
  private XmlUtils() {
  }

  public static Document parseXmlDocument(byte[] data) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Secure processing switches on the JAXP parser's processing limits. With entity expansion
    // off, entity references stay in the tree as reference nodes instead of being replaced by
    // their text. The factory is otherwise left at its defaults, so parsing is not namespace
    // aware.
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setExpandEntityReferences(false);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
  }

  /**
   * Serializes a whole document (with an XML declaration) or a single element (without one).
   */
  public static byte[] serializeXmlDocument(Node node) throws Exception {
    // The transformer is an identity transform, so the tree is copied as it is, with no
    // indentation added.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    // Passing the Document writes an XML declaration first. Passing its document element gives
    // bytes that start directly at that element's tag.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(new DOMSource(node), new StreamResult(out));
    return out.toByteArray();
  }
}
