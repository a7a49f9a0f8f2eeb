/*
 * Configures a message stage whose message is written to the messaging service's log instead of
 * being delivered. It adds only a log level to the to, from, subject, body and context-key
 * settings that MessageStageConfig shares across message stages.
 */
package com.ixsadex.apollo.pipeline.index.config.message;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("logging-message")
@Schema(type = "logging-message", title = "Log Message", description = "Send a templated message to the messaging service's log")
public class LoggingMessageStageConfig extends MessageStageConfig {

    @SchemaProperty(title = "Log Level", defaultValue = "info")
    private final String logLevel;

    @JsonCreator
    public LoggingMessageStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("to") String to,
            @JsonProperty("from") String from,
            @JsonProperty("messageSubjectTemplate") String messageSubjectTemplate,
            @JsonProperty("messageBodyTemplate") String messageBodyTemplate,
            @JsonProperty("responseKey") String responseKey,
            @JsonProperty("errorKey") String errorKey,
            @JsonProperty("logLevel") String logLevel) {
        super(id, skip, to, from, messageSubjectTemplate, messageBodyTemplate, responseKey, errorKey);
        // An absent level becomes "info", the schema default, so getLogLevel never returns null.
        // Any other string is kept as given, with no check.
        this.logLevel = logLevel != null ? logLevel : "info";
    }

    @Override
    public String getSupportedType() {
        // Returns the fixed service type "log" for every instance, regardless of the configured
        // values.
        return "log";
    }

    @JsonProperty("logLevel")
    public String getLogLevel() {
        return logLevel;
    }
}
