/*
 * Configures a message stage sent through the messaging service of type slack. It adds no settings
 * of its own, so its JSON carries only the shared ones plus the type name.
 */
package com.ixsadex.apollo.pipeline.index.config.message;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("slack-message")
@Schema(type = "slack-message", title = "Slack Message", description = "Send a templated Slack message through the messaging service")
public class SlackMessageStageConfig extends MessageStageConfig {

    @JsonCreator
    public SlackMessageStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("to") String to,
            @JsonProperty("from") String from,
            @JsonProperty("messageSubjectTemplate") String messageSubjectTemplate,
            @JsonProperty("messageBodyTemplate") String messageBodyTemplate,
            @JsonProperty("responseKey") String responseKey,
            @JsonProperty("errorKey") String errorKey) {
        // All eight values go straight to the base constructor, which supplies the defaults for
        // from, the subject and the two context keys.
        super(id, skip, to, from, messageSubjectTemplate, messageBodyTemplate, responseKey, errorKey);
    }

    @Override
    public String getSupportedType() {
        // Returns the fixed service type "slack" for every instance.
        return "slack";
    }
}
