/*
 * Holds the settings of the "signal-formatter" stage and builds two helpers from them: a set of
 * the allowed types and a DateUtils made from the date formats. Jackson builds it through the
 * nine-argument constructor and writes back only the annotated properties. The two helpers are
 * ignored by Jackson and rebuilt each time the constructor runs. Absent values get defaults there,
 * so the lists are never null and both helpers are always present.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("signal-formatter")
@Schema(type = "signal-formatter", title = "Signal Formatter", description = "Normalize signal events: id, type, timestamp, count, weight, query, filters and user/session/document ids")
public class SignalFormatterConfig extends StageConfig {

    @SchemaProperty(title = "Extract Timestamp", defaultValue = "true")
    private final boolean extractTimestamp;

    @SchemaProperty(title = "Date Formats", description = "Formats of the timestamp; empty for the default formats")
    private final List<String> dateFormats;

    @SchemaProperty(title = "Analyzer Type", hints = {"advanced"})
    private final String analyzerType;

    @SchemaProperty(title = "Analyzer Locale", description = "IETF BCP 47 tag, e.g. en-US", hints = {"advanced"})
    private final String analyzerLocale;

    @SchemaProperty(title = "Allowed Types", description = "Signals of other types are dropped; empty allows every type")
    private final List<String> allowedTypes;

    @SchemaProperty(title = "Type for Untyped Signals", description = "Empty drops signals without a type")
    private final String undefinedType;

    @SchemaProperty(title = "Flatten", description = "Turn nested values into dotted field names", defaultValue = "false")
    private final boolean flatten;

    /**
     * Holds the same entries as allowedTypes with duplicates removed, keeping first-seen order.
     */
    @JsonIgnore
    private final Set<String> allowedTypesSet;

    /**
     * Built once per config and shared by every caller of getDateUtils.
     */
    @JsonIgnore
    private final DateUtils dateUtils;

    public SignalFormatterConfig(String id, Boolean extractTimestamp, List<String> dateFormats, String analyzerType,
                                 String analyzerLocale) {
        // For callers in code: passes null for skip, allowedTypes, undefinedType and flatten.
        // Those settings then get the same defaults as a JSON object that omits them.
        this(id, null, extractTimestamp, dateFormats, analyzerType, analyzerLocale, null, null, null);
    }

    @JsonCreator
    public SignalFormatterConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("extractTimestamp") Boolean extractTimestamp,
            @JsonProperty("dateFormats") List<String> dateFormats,
            @JsonProperty("analyzerType") String analyzerType,
            @JsonProperty("analyzerLocale") String analyzerLocale,
            @JsonProperty("allowedTypes") List<String> allowedTypes,
            @JsonProperty("undefinedType") String undefinedType,
            @JsonProperty("flatten") Boolean flatten) {
        super(id, skip);
        // Defaults to true: only an explicit false turns extraction off.
        this.extractTimestamp = extractTimestamp == null || extractTimestamp;
        this.dateFormats = dateFormats != null ? Collections.unmodifiableList(new ArrayList<String>(dateFormats)) : Collections.<String>emptyList();
        this.analyzerType = analyzerType;
        this.analyzerLocale = analyzerLocale;
        this.allowedTypes = allowedTypes != null ? Collections.unmodifiableList(new ArrayList<String>(allowedTypes)) : Collections.<String>emptyList();
        // Reads the already copied list, so it must come after that assignment. For example,
        // ["click","view","click"] gives a three-element list and the two-element set {click,
        // view}.
        this.allowedTypesSet = Collections.unmodifiableSet(new LinkedHashSet<String>(this.allowedTypes));
        // Null, "" and blank strings such as "  " all become null. A non-blank value is kept
        // untrimmed, so " click " stays " click ".
        this.undefinedType = undefinedType != null && !undefinedType.trim().isEmpty() ? undefinedType : null;
        // Defaults to false: only an explicit true turns flattening on.
        this.flatten = flatten != null && flatten;
        // Uses the copied list, so when no formats are given DateUtils receives an empty list,
        // along with the fixed arguments false and "UTC".
        this.dateUtils = new DateUtils(false, this.dateFormats, "UTC");
    }

    @JsonProperty("extractTimestamp")
    public boolean isExtractTimestamp() { return extractTimestamp; }

    @JsonProperty("dateFormats")
    public List<String> getDateFormats() { return dateFormats; }

    @JsonProperty("analyzerType")
    public String getAnalyzerType() { return analyzerType; }

    @JsonProperty("analyzerLocale")
    public String getAnalyzerLocale() { return analyzerLocale; }

    @JsonProperty("allowedTypes")
    public List<String> getAllowedTypes() { return allowedTypes; }

    @JsonProperty("undefinedType")
    public String getUndefinedType() { return undefinedType; }

    @JsonProperty("flatten")
    public boolean isFlatten() { return flatten; }

    @JsonIgnore
    public Set<String> getAllowedTypesSet() { return allowedTypesSet; }

    @JsonIgnore
    public DateUtils getDateUtils() { return dateUtils; }
}
