/*
 * Holds the settings of the "solr-index" stage, which indexes documents and runs their update
 * commands. Jackson builds it through the six-argument constructor; a five-argument one serves
 * callers that have no skip value. The constructor turns missing flags into false and missing
 * lists into empty read-only lists, then derives a DateUtils from the date formats. That helper is
 * marked JsonIgnore, so it is rebuilt from dateFormats on every construction and never written
 * out.
 */
package com.ixsadex.apollo.pipeline.index.config.route;

import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("solr-index")
@Schema(type = "solr-index", title = "Solr Indexer", description = "Index documents into the request's collection, and run their add, delete, delete_query and commit commands")
public class SolrIndexStageConfig extends StageConfig {

    @SchemaProperty(title = "Enforce Solr Schema", description = "Check fields against the collection's schema and repair what does not fit", defaultValue = "false")
    private final boolean enforceSchema;

    @SchemaProperty(title = "Solr Parameters", description = "Parameters sent with every update request", hints = {"advanced"})
    private final List<ParamAndValue> params;

    @SchemaProperty(title = "Date Formats", description = "Formats of date values when the schema is enforced; empty for the default formats", hints = {"advanced"})
    private final List<String> dateFormats;

    @SchemaProperty(title = "Buffer Documents", description = "Send documents in batches (a request may also ask for this)", defaultValue = "false")
    private final boolean bufferDocsForSolr;

    /**
     * Derived from dateFormats in the constructor and kept out of JSON, so a round trip through
     * JSON rebuilds it rather than storing it.
     */
    @JsonIgnore
    private final DateUtils dateUtils;

    /**
     * Passes null for skip, which StageConfig receives as is, exactly as if the skip key were
     * absent from JSON.
     */
    public SolrIndexStageConfig(String id, Boolean enforceSchema, List<ParamAndValue> params, List<String> dateFormats,
                                Boolean bufferDocsForSolr) {
        this(id, null, enforceSchema, params, dateFormats, bufferDocsForSolr);
    }

    @JsonCreator
    public SolrIndexStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("enforceSchema") Boolean enforceSchema,
            @JsonProperty("params") List<ParamAndValue> params,
            @JsonProperty("dateFormats") List<String> dateFormats,
            @JsonProperty("bufferDocsForSolr") Boolean bufferDocsForSolr) {
        super(id, skip);
        this.enforceSchema = enforceSchema != null && enforceSchema;
        // Null becomes an empty list and any other list is copied and wrapped, so getParams never
        // returns null and callers cannot change the stored parameters.
        this.params = params != null ? Collections.unmodifiableList(new ArrayList<ParamAndValue>(params)) : Collections.<ParamAndValue>emptyList();
        // Same normalization as params, so the date helper below always gets a list and never
        // null.
        this.dateFormats = dateFormats != null ? Collections.unmodifiableList(new ArrayList<String>(dateFormats)) : Collections.<String>emptyList();
        this.bufferDocsForSolr = bufferDocsForSolr != null && bufferDocsForSolr;
        // This has to run after dateFormats is assigned because it reads the normalized field;
        // with no formats configured it receives an empty list, not null.
        this.dateUtils = new DateUtils(false, this.dateFormats, "UTC");
    }

    @JsonProperty("enforceSchema")
    public boolean getEnforceSchema() {
        return enforceSchema;
    }

    @JsonProperty("params")
    public List<ParamAndValue> getParams() {
        return params;
    }

    @JsonProperty("dateFormats")
    public List<String> getDateFormats() {
        return dateFormats;
    }

    @JsonProperty("bufferDocsForSolr")
    public boolean getBufferDocsForSolr() {
        return bufferDocsForSolr;
    }

    @JsonIgnore
    public DateUtils getDateUtils() {
        return dateUtils;
    }

    /**
     * One name and value pair sent with each update request; neither part is checked, so a null
     * key constructs despite the required flag in the schema.
     */
    public static class ParamAndValue {
        @SchemaProperty(title = "Parameter", required = true)
        @JsonProperty("key")
        public final String key;

        @SchemaProperty(title = "Value")
        @JsonProperty("value")
        public final String value;

        @JsonCreator
        public ParamAndValue(@JsonProperty("key") String key, @JsonProperty("value") String value) {
            this.key = key;
            this.value = value;
        }
    }
}
