/*
 * Holds the settings for a pipeline stage that parses date strings in chosen source fields. The
 * settings are read from JSON through the annotated constructor and described to the schema
 * through the SchemaProperty annotations. The constructor fills a default for each absent option
 * below and normalizes the locale tag. It then builds one DateUtils from the settled
 * requireTimezone, format list, locale and timezone. Callers read the flags and field list through
 * the getters, and reach the date helper through getDateUtils, which is built once and left out of
 * JSON.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@JsonTypeName("date-parsing")
@Schema(type = "date-parsing",
        title = "Date Parser",
        description = "Convert dates from any arbitrary input format into Solr's date format")
public class DateParsingConfig extends StageConfig {
    private static final Logger LOG = LoggerFactory.getLogger(DateParsingConfig.class);

    @SchemaProperty(title="Require timezone", description="Accept only formats that explicitly specify the timezone", defaultValue="false")
    private final boolean requireTimezone;

    @SchemaProperty(title="Ignore invalid",
            description="When false invalid date strings will cause the whole document to be rejected. "
                    + "When true invalid values are silently discarded",
            defaultValue="false")
    private final boolean ignoreInvalid;

    // extra date parts in the local timezone, as <part>.local.<field>
    @SchemaProperty(title="Split local date into parts",
            description="Split local date (in the local timezone) into parts and store in <part>.local.<sourceField> fields",
            defaultValue="false",
            hints="advanced")
    private final boolean splitLocal;

    // extra date parts in a fixed UTC timezone, as <part>.utc.<field>
    @SchemaProperty(title="Split UTC date into parts",
            description="Split UTC date (in the UTC timezone) into parts and store in <part>.utc.<sourceField> fields",
            defaultValue="false",
            hints="advanced")
    private final boolean splitUTC;

    /**
     * Starts empty and stays empty when the JSON omits sourceFields, because the constructor only
     * appends to it.
     */
    @SchemaProperty(title="Source Fields")
    private final List<String> sourceFields = new ArrayList<>(3);

    /**
     * Filled only by the constructor, and left empty when dateFormats is absent. DateUtils
     * receives it in that state.
     */
    @SchemaProperty(title="Date Formats", description="Custom date formats, or empty for default formats")
    private final List<String> dateFormats = new ArrayList<>(3);

    @JsonProperty("defaultTimezone")
    @SchemaProperty(name="defaultTimezone", title="Default timezone", description="Timezone to assume if one is not present in the incoming date")
    private final String defaultTimezone;

    @JsonProperty("defaultLocale")
    @SchemaProperty(name="defaultLocale", title="Default locale", description="Locale to assume if different from Locale.ENGLISH. This uses IETF BCP 47 codes.")
    private final String defaultLocale;


    /**
     * Derived from the other settings and excluded from JSON, so reading a serialized config back
     * rebuilds it from those settings.
     */
    @JsonIgnore
    private final DateUtils dateUtils;


    @JsonCreator
    public DateParsingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("sourceFields") List<String> sourceFields,
            @JsonProperty("dateFormats") List<String> dateFormats,
            @JsonProperty("requireTimezone") Boolean requireTimezone,
            @JsonProperty("ignoreInvalid") Boolean ignoreInvalid,
            @JsonProperty("splitLocal") Boolean splitLocal,
            @JsonProperty("splitUTC") Boolean splitUTC,
            @JsonProperty("defaultTimezone") String defaultTimezone,
            @JsonProperty("defaultLocale") String defaultLocale ) {

        super(id);
        // Boxed Booleans let the JSON omit each flag. A missing flag becomes false, which matches
        // the schema defaults.
        this.requireTimezone = requireTimezone != null ? requireTimezone : false;
        this.ignoreInvalid = ignoreInvalid != null ? ignoreInvalid : false;
        this.splitLocal = splitLocal != null ? splitLocal : false;
        this.splitUTC = splitUTC != null ? splitUTC : false;
        // With no incoming value, the timezone ID of UTC is used, which is "UTC".
        this.defaultTimezone = defaultTimezone != null ? defaultTimezone : TimeZone.getTimeZone("UTC").getID();

        if(sourceFields != null) {
            this.sourceFields.addAll(sourceFields);
        }

        if(dateFormats != null) {
            this.dateFormats.addAll(dateFormats);
        }

        // The tag is passed through Locale so the stored string is in canonical form: "EN-us"
        // becomes "en-US". With no tag, English ("en") is used.
        if(defaultLocale != null) {
            final Locale loc = Locale.forLanguageTag(defaultLocale);
            if (loc != null) {
                this.defaultLocale = loc.toLanguageTag();
            } else {
                this.defaultLocale = Locale.ENGLISH.toLanguageTag();
            }
        } else {
            this.defaultLocale = Locale.ENGLISH.toLanguageTag();
        }

        // Built last, after every default above is settled, so DateUtils receives the resolved
        // values rather than constructor arguments that may be null.
        this.dateUtils = new DateUtils(
                this.requireTimezone,
                this.dateFormats,
                this.defaultLocale,
                this.defaultTimezone);
    }

    public boolean isIgnoreInvalid() {
        return ignoreInvalid;
    }

    public boolean isRequireTimezone() {
        return requireTimezone;
    }

    public boolean isSplitLocal() {
        return splitLocal;
    }

    public boolean isSplitUTC() {
        return splitUTC;
    }

    public List<String> getSourceFields() {
        return sourceFields;
    }

    public List<String> getDateFormats() {
        return dateFormats;
    }

    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Ignored for JSON so that serializing the config emits only its settings.
     */
    @JsonIgnore
    public DateUtils getDateUtils() {
        return dateUtils;
    }
}
