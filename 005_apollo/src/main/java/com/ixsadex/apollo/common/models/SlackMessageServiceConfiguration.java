/*
 * Jackson model for the "slack" kind of message service settings, whose one extra property,
 * webhookUrl, is read and written under that JSON key while unknown keys are ignored.
 */
package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.pipeline.schema.Annotations;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Settings of the messaging service's "slack" messages: the incoming-webhook URL they are posted to.
 */
@JsonTypeName(SlackMessageServiceConfiguration.TYPE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlackMessageServiceConfiguration extends MessageServiceConfiguration {
  public static final String TYPE = "slack";

  @Annotations.SchemaProperty(title = "Webhook URL", required = true)
  private String webhookUrl;

  public SlackMessageServiceConfiguration() {
    super(TYPE);
  }

  @JsonProperty("webhookUrl")
  public String getWebhookUrl() {
    return webhookUrl;
  }

  @JsonProperty("webhookUrl")
  public void setWebhookUrl(String webhookUrl) {
    this.webhookUrl = webhookUrl;
  }
}
