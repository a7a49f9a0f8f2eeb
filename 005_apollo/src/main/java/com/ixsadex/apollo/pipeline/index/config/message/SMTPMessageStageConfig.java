/*
 * Configures a message stage that the messaging service of type smtp delivers as e-mail. It adds
 * an account user and password to the settings shared through MessageStageConfig.
 */
package com.ixsadex.apollo.pipeline.index.config.message;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("smtp-message")
@Schema(type = "smtp-message", title = "E-mail Message", description = "Send a templated e-mail through the messaging service")
public class SMTPMessageStageConfig extends MessageStageConfig {

    @SchemaProperty(title = "SMTP User")
    private final String smtpUser;

    @SchemaProperty(title = "SMTP Password", hints = {"secret"})
    private final String smtpPassword;

    @JsonCreator
    public SMTPMessageStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("to") String to,
            @JsonProperty("from") String from,
            @JsonProperty("messageSubjectTemplate") String messageSubjectTemplate,
            @JsonProperty("messageBodyTemplate") String messageBodyTemplate,
            @JsonProperty("responseKey") String responseKey,
            @JsonProperty("errorKey") String errorKey,
            @JsonProperty("smtpUser") String smtpUser,
            @JsonProperty("smtpPassword") String smtpPassword) {
        super(id, skip, to, from, messageSubjectTemplate, messageBodyTemplate, responseKey, errorKey);
        // User and password are stored as given with no default, so both are null when the JSON
        // leaves them out.
        this.smtpUser = smtpUser;
        this.smtpPassword = smtpPassword;
    }

    @Override
    public String getSupportedType() {
        // Returns the fixed service type "smtp" for every instance, regardless of the configured
        // values.
        return "smtp";
    }

    @JsonProperty("smtpUser")
    public String getSmtpUser() {
        return smtpUser;
    }

    @JsonProperty("smtpPassword")
    public String getSmtpPassword() {
        return smtpPassword;
    }
}
