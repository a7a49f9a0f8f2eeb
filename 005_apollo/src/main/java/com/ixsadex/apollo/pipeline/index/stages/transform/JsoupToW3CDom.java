package com.ixsadex.apollo.pipeline.index.stages.transform;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.TextNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Copies a jsoup document into a W3C DOM, so XPath can run over leniently parsed HTML. Elements,
 * attributes, text, script/style data and comments are kept; names that are not valid XML names
 * are dropped.
 */
public class JsoupToW3CDom {

    private final DocumentBuilderFactory factory;

    public JsoupToW3CDom() {
        factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
    }

    public Document fromJsoup(org.jsoup.nodes.Document in) {
        try {
            Document out = factory.newDocumentBuilder().newDocument();
            for (org.jsoup.nodes.Node child : in.childNodes()) {
                copy(child, out, out);
            }
            return out;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void copy(org.jsoup.nodes.Node source, Node parent, Document doc) {
        if (source instanceof org.jsoup.nodes.Element) {
            org.jsoup.nodes.Element el = (org.jsoup.nodes.Element) source;
            Element target;
            try {
                target = doc.createElementNS(null, el.tagName());
            } catch (org.w3c.dom.DOMException e) {
                return; // not an XML name
            }
            for (Attribute a : el.attributes()) {
                try {
                    target.setAttributeNS(null, a.getKey(), a.getValue());
                } catch (org.w3c.dom.DOMException e) {
                    // attribute without an XML name
                }
            }
            parent.appendChild(target);
            for (org.jsoup.nodes.Node child : el.childNodes()) {
                copy(child, target, doc);
            }
        } else if (parent == doc) {
            return; // a document holds only its root element
        } else if (source instanceof TextNode) {
            parent.appendChild(doc.createTextNode(((TextNode) source).getWholeText()));
        } else if (source instanceof DataNode) {
            parent.appendChild(doc.createTextNode(((DataNode) source).getWholeData()));
        } else if (source instanceof Comment) {
            parent.appendChild(doc.createComment(((Comment) source).getData()));
        }
    }
}
