/*
 * Holds the settings of the "indexing-rpc" stage, which calls a service for each document and
 * copies XPath matches of the response into fields. Jackson builds it through the annotated
 * constructor, which normalizes the mapping list and then compiles every rule's XPath into a
 * CompiledMappingRule. Compilation happens once here, so an invalid expression fails when the
 * config is built and not while documents are processed. The compiled list is marked JsonIgnore
 * and is rebuilt from mappingRules on every construction, keeping the same order as the declared
 * rules.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("indexing-rpc")
@Schema(type = "indexing-rpc", title = "Indexing RPC", description = "Call a service for each document (${field} in the call is replaced by the document's value) and copy XPath matches of the response into fields")
public class IndexingRPCConfig extends StageConfig {

    @SchemaProperty(title = "Call", required = true, description = "uri (e.g. solr://collection/select), method, queryParams, headers, entity")
    private final CallParams params;

    @SchemaProperty(title = "Mappings", description = "XPath of the response (JSON is read as XML under <response>) to target field")
    private final List<MappingRule> mappingRules;

    @SchemaProperty(title = "Debug", description = "Log the call and add it to the document", defaultValue = "false", hints = {"advanced"})
    private final boolean debug;

    /**
     * Derived from mappingRules in the constructor and kept out of JSON, so it never has to be
     * supplied or stored.
     */
    @JsonIgnore
    private final List<CompiledMappingRule> compiledRules;

    @JsonCreator
    public IndexingRPCConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("params") CallParams params,
            @JsonProperty("mappingRules") List<MappingRule> mappingRules,
            @JsonProperty("debug") Boolean debug) {
        super(id, skip);
        // The call settings are stored as given with no check, so null is possible despite the
        // required flag in the schema.
        this.params = params;
        // Copied into a read-only list, and null becomes an empty list, so the compile loop below
        // can iterate it without a null check.
        this.mappingRules = mappingRules != null ? Collections.unmodifiableList(new ArrayList<MappingRule>(mappingRules)) : Collections.<MappingRule>emptyList();
        this.debug = debug != null && debug;
        // One factory serves all rules, while each rule gets its own XPath object from newXPath
        // for compiling.
        XPathFactory factory = XPathFactory.newInstance();
        List<CompiledMappingRule> compiled = new ArrayList<CompiledMappingRule>();
        for (MappingRule rule : this.mappingRules) {
            try {
                // Each compiled rule carries the original rule's target, append and xml flags, so
                // the stage needs only this list and not mappingRules.
                compiled.add(new CompiledMappingRule(factory.newXPath().compile(rule.xpath), rule.target, rule.append, rule.xml));
            } catch (XPathExpressionException e) {
                // The checked exception is wrapped so the constructor can fail without declaring
                // it; the message names the bad expression, for example "Invalid XPath '/a['".
                throw new IllegalArgumentException("Invalid XPath '" + rule.xpath + "'", e);
            }
        }
        // The list is a plain ArrayList in declaration order, so entry i matches mapping rule i;
        // with no rules it is empty.
        this.compiledRules = compiled;
    }

    @JsonProperty("params")
    public CallParams getParams() {
        return params;
    }

    @JsonProperty("mappingRules")
    public List<MappingRule> getMappingRules() {
        return mappingRules;
    }

    @JsonProperty("debug")
    public boolean isDebug() {
        return debug;
    }

    /**
     * Shared by all documents; the stage locks the list while it evaluates the expressions.
     */
    @JsonIgnore
    public List<CompiledMappingRule> getCompiledRules() {
        return compiledRules;
    }

    /**
     * One declared mapping as read from JSON; the constructor above compiles it into a
     * CompiledMappingRule.
     */
    public static class MappingRule {
        @SchemaProperty(title = "XPath", required = true)
        @JsonProperty("xpath")
        public final String xpath;

        @SchemaProperty(title = "Target Field", required = true, description = "Attributes and child elements add @name / .name to it")
        @JsonProperty("target")
        public final String target;

        @SchemaProperty(title = "Append", description = "Keep the field's existing values", defaultValue = "false")
        @JsonProperty("append")
        public final boolean append;

        @SchemaProperty(title = "As XML", description = "Store each matched node as XML text", defaultValue = "false")
        @JsonProperty("xml")
        public final boolean xml;

        @JsonCreator
        public MappingRule(@JsonProperty("xpath") String xpath, @JsonProperty("target") String target,
                           @JsonProperty("append") Boolean append, @JsonProperty("xml") Boolean xml) {
            // Only null is rejected here; an empty or malformed xpath passes this check and fails
            // later when the stage config compiles it.
            if (xpath == null || target == null) {
                throw new IllegalArgumentException("A mapping rule needs an xpath and a target");
            }
            this.xpath = xpath;
            this.target = target;
            this.append = append != null && append;
            this.xml = xml != null && xml;
        }
    }

    /**
     * Pairs an expression compiled once with the flags of its rule; toString leaves the expression
     * out and prints only the target and flags.
     */
    public static class CompiledMappingRule {
        public final XPathExpression expr;
        public final String target;
        public final boolean append;
        public final boolean xml;

        public CompiledMappingRule(XPathExpression expr, String target, boolean append, boolean xml) {
            this.expr = expr;
            this.target = target;
            this.append = append;
            this.xml = xml;
        }

        @Override
        public String toString() {
            return "CompiledMappingRule [target=" + target + ", append=" + append + ", xml=" + xml + "]";
        }
    }
}
