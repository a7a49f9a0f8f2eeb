/*
 * Base class for stages that send a templated message. It keeps the settings that all such stages
 * share and fills their defaults in one place, while each subclass adds its own settings and names
 * its service type through getSupportedType. Every subclass passes the shared values to the
 * protected constructor, so a new subclass has to forward all eight arguments in the same order.
 */
package com.ixsadex.apollo.pipeline.index.config.message;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * What every message stage sends: to, from, subject and body, each a template over the document
 * and the context; the response and an error flag are put into the context.
 */
public abstract class MessageStageConfig extends StageConfig {

    @SchemaProperty(title = "To", required = true)
    private final String to;

    @SchemaProperty(title = "From")
    private final String from;

    @SchemaProperty(title = "Subject")
    private final String messageSubjectTemplate;

    @SchemaProperty(title = "Message", required = true, hints = {"lengthy"})
    private final String messageBodyTemplate;

    @SchemaProperty(title = "Response Context Key", defaultValue = "messageResponse", hints = {"advanced"})
    private final String responseKey;

    @SchemaProperty(title = "Error Context Key", defaultValue = "messageError", hints = {"advanced"})
    private final String errorKey;

    protected MessageStageConfig(String id, Boolean skip, String to, String from, String messageSubjectTemplate,
                                 String messageBodyTemplate, String responseKey, String errorKey) {
        super(id, skip);
        // to and the body template are kept as given, so they stay null when absent even though
        // the schema marks them as required.
        this.to = to;
        // from and the subject default to the empty string, so their getters never return null.
        this.from = from != null ? from : "";
        this.messageSubjectTemplate = messageSubjectTemplate != null ? messageSubjectTemplate : "";
        this.messageBodyTemplate = messageBodyTemplate;
        // The context keys default to the names the schema shows, so a stage with neither key set
        // uses messageResponse and messageError.
        this.responseKey = responseKey != null ? responseKey : "messageResponse";
        this.errorKey = errorKey != null ? errorKey : "messageError";
    }

    /** The type of the messaging service that delivers the message, e.g. "smtp". */
    @JsonIgnore
    public abstract String getSupportedType();

    @JsonProperty("to")
    public String getTo() { return to; }

    @JsonProperty("from")
    public String getFrom() { return from; }

    @JsonProperty("messageSubjectTemplate")
    public String getMessageSubjectTemplate() { return messageSubjectTemplate; }

    @JsonProperty("messageBodyTemplate")
    public String getMessageBodyTemplate() { return messageBodyTemplate; }

    @JsonProperty("responseKey")
    public String getResponseKey() { return responseKey; }

    @JsonProperty("errorKey")
    public String getErrorKey() { return errorKey; }
}
