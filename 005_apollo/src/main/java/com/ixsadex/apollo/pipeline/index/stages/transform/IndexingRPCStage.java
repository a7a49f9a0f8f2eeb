/*
 * Enriches each pipeline document by calling a remote service and copying parts of the reply into
 * document fields. process builds per-document call parameters by replacing ${name} placeholders
 * with document values, runs the call through the injected CallFactory, and passes the result map
 * to mergeResult. mergeResult turns the reply entity (JSON, XML, HTML or a map) into a W3C DOM and
 * evaluates each compiled XPath rule from the stage config against it. convertNode and addValue
 * flatten the matched nodes into field values. Failure paths report an outcome key through the
 * callback and still write the document to the collector.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.google.inject.Inject;
import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.call.CallFactory;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.IndexingRPCConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import de.odysseus.staxon.json.JsonXMLConfig;
import de.odysseus.staxon.json.JsonXMLConfigBuilder;
import de.odysseus.staxon.json.JsonXMLInputFactory;
import de.odysseus.staxon.util.DOMEventConsumer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class IndexingRPCStage extends IndexStage<IndexingRPCConfig> {
    private static final Logger LOG = LoggerFactory.getLogger(IndexingRPCStage.class);

    private CallFactory callFactory;
    private ObjectMapper mapper;

    /**
     * Staxon reader settings shared by the JSON conversions: the JSON root is read as the content
     * of a virtual element named response, so rule XPaths start at /response; arrays and primitive
     * values are detected automatically.
     */
    JsonXMLConfig config = new JsonXMLConfigBuilder()
            .autoPrimitive(true)
            .virtualRoot("response")
            .autoArray(true)
            .build();
    /**
     * One factory per stage instance; mergeResult takes a new DocumentBuilder from it for each XML
     * reply, and a new Transformer from tf for each use.
     */
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    TransformerFactory tf = TransformerFactory.newInstance();

    @Inject
    public IndexingRPCStage(ObjectMapper mapper, CallFactory callFactory) {
        this.mapper = mapper;
        this.callFactory = callFactory;
        // Coalescing turns CDATA into plain text nodes for convertNode; namespace awareness gives
        // parsed nodes the local names and prefixes convertNode builds keys from.
        dbf.setCoalescing(true);
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        // responses come from remote services, so external entities are not resolved
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            LOG.warn("Unable to disable external entities: " + e);
        }
    }

    @Override
    public void process(PipelineDocument entity, PipelineContext context,
                        IndexingRPCConfig stageConfig, PipelineCollector<PipelineDocument> collector,
                        StageCallback<PipelineDocument> callback) throws Exception {
        CallParams params = stageConfig.getParams();
        if (stageConfig.isDebug()) {
          // report initial parameters
          entity.addField("_rpc_initial_call_params_t", String.valueOf(params));
        }
        // A missing template or URI is a configuration problem, so the document passes through
        // with only the report and the debug field added.
        if (params == null || params.uri == null) {
            callback.report(entity, "invalid.call.params.ignored", this, context, stageConfig);
            if (stageConfig.isDebug()) {
              entity.addField("_rpc_final_call_params_t", "invalid.call.params.ignored");
            }
            collector.write(entity);
            return;
        }
        try {
            // create a local copy with the URI and other properties substituted for values from entity
            params = createLocalCallParams(entity, params, stageConfig);
            // null means the URI referenced a value the document lacks; the call is skipped rather
            // than sent with an incomplete URI.
            if (params == null) {
                callback.report(entity, "missing.uri.replacement.skipped", this, context, stageConfig);
                if (stageConfig.isDebug()) {
                  entity.addField("_rpc_final_call_params_t", "missing.uri.replacement.skipped");
                }
                collector.write(entity);
                return;
            }
            if (stageConfig.isDebug()) {
              LOG.info("Call params: " + params);
              entity.addField("_rpc_final_call_params_t", params.toString());
            }
            Call call = callFactory.buildCall(params);
            // mergeResult reads this map through the keys error, entity, headers and mimeType; a
            // null or empty map means nothing to merge.
            Map<String, Object> res = call.execute();
            callback.report(entity, "call.ok", this, context, stageConfig);
            if (stageConfig.isDebug()) {
              LOG.info("Call result: " + res);
              entity.addField("_rpc_response_t", res != null? res.toString() : "(null)");
            }
            mergeResult(entity, res, context, stageConfig, collector, callback);
        } catch (Exception e) {
            // Covers failures in building or executing the call and any exception escaping
            // mergeResult; the document is still written so it continues down the pipeline.
            callback.report(entity, "call.exception", this, context, stageConfig);
            if (stageConfig.isDebug()) {
              entity.addField("_rpc_error_t", e.toString());
            }
            collector.write(entity);
        }
    }

    /**
     * Returns a fresh CallParams, so the template held by the stage config is not modified between
     * documents. Placeholders are resolved with different strictness: an unresolved URI aborts the
     * call by returning null, an unresolved header or query value drops only that entry, and the
     * body gets empty strings for missing values. template.headers and template.queryParams are
     * iterated directly, so both must be non-null.
     */
    private CallParams createLocalCallParams(PipelineDocument entity, CallParams template, IndexingRPCConfig config) {
        String uri = substitute(template.uri, entity, true);
        if (uri == null) {
            return null;
        }
        CallParams res = new CallParams();
        res.method = template.method;
        res.uri = uri;
        for (Map.Entry<String, String> e : template.headers.entrySet()) {
            String val = substitute(e.getValue(), entity, true);
            if (val != null) {
                res.headers.put(e.getKey(), val);
            }
        }
        for (Map.Entry<String, String> e : template.queryParams.entrySet()) {
            String val = substitute(e.getValue(), entity, true);
            if (val != null) {
                res.queryParams.put(e.getKey(), val);
            }
        }
        if (template.entity != null) {
            // String.valueOf lets a non-string template body be templated through its string form.
            String val = String.valueOf(template.entity);
            val = substitute(val, entity, false);
            res.entity = val;
        }
        return res;
    }

    /**
     * Matches ${name} where name is word characters and dots, such as ${meta.lang}; a placeholder
     * with other characters, such as ${a-b}, is not matched and stays literal.
     */
    private static final Pattern VAR = Pattern.compile("(\\$\\{[\\w\\.]+\\})");

    /**
     * Replaces each ${name} in input with the document's value for name. With discardAbsent true,
     * one missing value makes the whole result null; with false it becomes an empty string.
     * Example: /items/${id}?l=${lang} on a document with id 42 and field lang=en gives
     * /items/42?l=en; without lang it gives null when discarding, or /items/42?l= otherwise. Null,
     * blank and placeholder-free input is returned unchanged.
     */
    private String substitute(String input, PipelineDocument entity, boolean discardAbsent) {
        if (input == null || input.trim().isEmpty() || input.indexOf("${") == -1) {
            return input;
        }
        Matcher m = VAR.matcher(input);
        // Created lazily, so input that contains ${ but no valid placeholder is returned as is.
        StringBuffer sb = null;
        while (m.find()) {
            if (sb == null) {
                sb = new StringBuffer();
            }
            String propName = m.group();
            // Strips the leading ${ and the trailing }, so ${a.b} becomes a.b.
            propName = propName.substring(2, propName.length() - 1);
            String val = getProperty(propName, entity);
            if (val == null) {
                if (discardAbsent) {
                    return null;
                } else {
                    val = "";
                }
            }
            // quoteReplacement keeps $ and backslash characters in document values literal instead
            // of reading them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(val));
        }
        if (sb != null) {
            m.appendTail(sb);
            return sb.toString();
        } else {
            return input;
        }
    }

    /**
     * The name id is reserved for the document id, not a field. Otherwise only the first field
     * with that name is used, converted with String.valueOf; a missing field or a null value
     * counts as absent.
     */
    private String getProperty(String name, PipelineDocument doc) {
        if ("id".equals(name)) {
            return doc.getId();
        }
        PipelineField f = doc.getFirstField(name);
        if (f == null || f.getValue() == null) {
            return null;
        }
        return String.valueOf(f.getValue());
    }

    /**
     * Each branch ends with collector.write(doc), so process does not write again after a normal
     * return.
     */
    private void mergeResult(PipelineDocument doc, Map<String, Object> res, PipelineContext context,
                             IndexingRPCConfig stageConfig, PipelineCollector<PipelineDocument> collector,
                             StageCallback<PipelineDocument> callback) {
        // check for error
        if (res == null || res.isEmpty()) {
            collector.write(doc);
            return;
        }
        // An error key marks a failed call even when an entity is present; nothing is merged.
        if (res.containsKey("error")) {
            callback.report(doc, "call.error", this, context, stageConfig);
            collector.write(doc);
            return;
        }

        Object entity = res.containsKey("entity") ? res.get("entity") : null;
        if (stageConfig.isDebug()) {
          LOG.info("RPC response entity: " + entity);
        }
        if (entity == null) {
            callback.report(doc, "call.no.entity", this, context, stageConfig);
            collector.write(doc);
            return;
        }
        @SuppressWarnings("unchecked")
        MultivaluedMap<String, String> headers = (MultivaluedMap<String, String>) res.get("headers");
        Document document = null;
        String mimeType = (String) res.get("mimeType");
        // map to a DOM document
        if (!(entity instanceof Map)) {
            if (mimeType != null) {
                // Matches application/json, suffixed types such as application/vnd.api+json, and
                // one parameter after a semicolon and at least one space, as in application/json;
                // charset=UTF-8.
                if (mimeType.matches("^[^/]+/([\\w.+-]+)?json(;\\s+[^\\s]+)?$")) {
                    try {
                        XMLEventReader reader = new JsonXMLInputFactory(config).createXMLEventReader(new StringReader(String.valueOf(entity)));
                        document = DOMEventConsumer.consume(reader);
                    } catch (XMLStreamException | FactoryConfigurationError e) {
                        e.printStackTrace();
                        document = null;
                    }
                } else if (mimeType.matches("^[^/]+/([\\w.+-]+)?xml(;\\s+[^\\s]+)?$")) {
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        document = db.parse(new InputSource(new StringReader(String.valueOf(entity))));
                    } catch (SAXException | IOException | ParserConfigurationException e) {
                        document = null;
                        e.printStackTrace();
                    }
                } else if (mimeType.matches("(?i)^text/x?html(\\s*;.*)?$")) {
                    org.jsoup.nodes.Document jsoup = Jsoup.parse(String.valueOf(entity));
                    // Converting the jsoup tree to a W3C DOM lets the same XPath rules run on HTML
                    // replies.
                    document = new JsoupToW3CDom().fromJsoup(jsoup);
                }
            } else { // no mimeType
                // try JSON then
                StringWriter sw = new StringWriter();
                try {
                    // With no mimeType, the entity is first serialized to JSON text by the Jackson
                    // mapper, then read back as XML events like a JSON reply.
                    mapper.writeValue(sw, entity);
                    XMLEventReader reader = new JsonXMLInputFactory(config).createXMLEventReader(new StringReader(sw.toString()));
                    document = DOMEventConsumer.consume(reader);
                } catch (IOException | XMLStreamException | FactoryConfigurationError e) {
                    e.printStackTrace();
                    document = null;
                }
            }
        } else { // entity is Map
            // A map entity is already parsed data, so it is written back to JSON text and
            // converted like a JSON reply.
            StringWriter sw = new StringWriter();
            try {
                mapper.writeValue(sw, entity);
                XMLEventReader reader = new JsonXMLInputFactory(config).createXMLEventReader(new StringReader(sw.toString()));
                document = DOMEventConsumer.consume(reader);
            } catch (IOException | XMLStreamException | FactoryConfigurationError e) {
                e.printStackTrace();
                document = null;
            }
        }
        // Each parse failure above sets document to null and prints its stack trace; this one
        // check turns all of them into a merge.error report.
        if (document == null) {
            callback.report(doc, "merge.error", this, context, stageConfig);
            collector.write(doc);
            return;
        }
        // In debug mode the whole DOM is stored as indented XML in _rpc_xml_entity_txt, showing
        // the tree the rule XPaths run against.
        if (stageConfig.isDebug()) {
          // dump entity XML
          StringWriter sw = new StringWriter();
          try {
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(sw));
            LOG.info("RPC XML response entity: " + sw.toString());
            doc.addField("_rpc_xml_entity_txt", sw.toString());
          } catch (TransformerException e1) {
            e1.printStackTrace();
          }
        }
        // extract properties using XPaths
        List<IndexingRPCConfig.CompiledMappingRule> compiledRules = stageConfig.getCompiledRules();
        // The rule list comes from the shared stage config, and XPathExpression objects are not
        // thread-safe, so documents processed at the same time take turns evaluating them.
        synchronized (compiledRules) {
            for (IndexingRPCConfig.CompiledMappingRule rule : compiledRules) {
                try {
                    // Each rule must select a node set; an expression whose result cannot be
                    // returned as nodes throws XPathExpressionException, handled at the end of the
                    // loop body.
                    NodeList nodes = (NodeList)rule.expr.evaluate(document, XPathConstants.NODESET);
                    Map<String, Object> values = new HashMap<String, Object>();
                    // xml rules keep each matched node as serialized XML text, one value per node
                    // under rule.target; other rules flatten nodes into dotted keys through
                    // convertNode.
                    if (rule.xml) {
                        try {
                            Transformer transformer = tf.newTransformer();
                            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node n = nodes.item(i);
                                StringWriter sw = new StringWriter();
                                transformer.transform(new DOMSource(n), new StreamResult(sw));
                                addValue(values, rule.target, sw.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Node n = nodes.item(i);
                            convertNode(values, n, rule.target);
                        }
                    }
                    if (stageConfig.isDebug()) {
                      LOG.info("Rule " + rule + ", extracted values: " + values);
                    }
                    // merge with the doc
                    for (Map.Entry<String, Object> e : values.entrySet()) {
                        // Without append, existing fields with this key are removed first, so the
                        // extracted values replace them. A rule that matches nothing removes no
                        // fields.
                        if (!rule.append) {
                            doc.removeFields(e.getKey());
                        }
                        // A list built by addValue becomes one field value per element, in the
                        // order the nodes were visited.
                        if (e.getValue() instanceof Collection) {
                            for (Object o : (Collection)e.getValue()) {
                                doc.addField(e.getKey(), o);
                            }
                        } else {
                            doc.addField(e.getKey(), e.getValue());
                        }
                    }
                } catch (XPathExpressionException e) {
                    callback.report(doc, "merge.xpath.error", this, context, stageConfig);
                    e.printStackTrace();
                    continue;
                }
            }
            callback.report(doc, "merge.ok", this, context, stageConfig);
            if (stageConfig.isDebug()) {
              LOG.info("Merged doc: " + doc);
            }
        }
        collector.write(doc);
    }

    /**
     * Flattens a DOM node into values keyed by dotted paths under prefix. Attributes go to
     * prefix@name, element children to prefix.child (a namespace prefix is joined with an
     * underscore, as ns_child) and text children to prefix itself. Comments are skipped, and
     * processing instructions go to prefixPI-name. Example with target item on <item
     * id="7"><name>A</name><name>B</name></item>: item@id=7 and item.name=[A, B].
     */
    private void convertNode(Map<String, Object> values, Node node, String prefix) {
        Map<String, String> subVal = new HashMap<>();
        // add attributes
        if (node.hasAttributes()) {
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Node attr = node.getAttributes().item(i);
                subVal.put("@" + attr.getLocalName(), attr.getTextContent());
            }
        }
        // Elements have a null node value, so this applies when a rule selects a text node
        // directly, storing it under the bare prefix.
        if (node.getNodeValue() != null) {
            subVal.put("", node.getNodeValue());
        }
        for (Map.Entry<String, String> e : subVal.entrySet()) {
            String key = e.getKey();
            if (key.length() == 0) {
                key = prefix;
            } else {
                key = prefix + key;
            }
            addValue(values, key, e.getValue());
        }
        if (node.hasChildNodes()) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                switch (n.getNodeType()) {
                case Node.ATTRIBUTE_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.DOCUMENT_NODE:
                case Node.ENTITY_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.NOTATION_NODE:
                case Node.CDATA_SECTION_NODE:
                // Node types without their own case recurse with the child's local name appended;
                // the coalescing XML parser delivers CDATA as text instead.
                default:
                    convertNode(values, n, prefix + "." + n.getLocalName());
                    break;
                case Node.COMMENT_NODE:
                    // skip
                    break;
                case Node.ELEMENT_NODE:
                    String name = n.getPrefix() != null ? n.getPrefix() + "_" + n.getLocalName() : n.getLocalName();
                    convertNode(values, n, prefix + "." + name);
                    break;
                case Node.TEXT_NODE:
                    if (n.getNodeValue() == null) {
                        continue;
                    }
                    // Text is stored under the parent's key, so several text pieces of one element
                    // collect into a list.
                    addValue(values, prefix, n.getNodeValue());
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    addValue(values, prefix + "PI-" + n.getNodeName(), n.getNodeValue());
                    break;
                }
            }
        }
    }

    /**
     * Stores the first value for a key as is, turns the entry into a list on the second value and
     * appends after that: adding a, b, c under k gives k=a, then k=[a, b], then k=[a, b, c].
     */
    @SuppressWarnings("unchecked")
    private void addValue(Map<String, Object> values, String key, Object v) {
        Object o = values.get(key);
        if (o == null) {
            values.put(key, v);
        } else {
            if (o instanceof List) {
                List<Object> lst = (List<Object>)o;
                lst.add(v);
            } else {
                List<Object> lst = new ArrayList<>();
                lst.add(o);
                lst.add(v);
                values.put(key, lst);
            }
        }
    }

    @Override
    public Class<IndexingRPCConfig> getStageConfigClass() {
        return IndexingRPCConfig.class;
    }
}
