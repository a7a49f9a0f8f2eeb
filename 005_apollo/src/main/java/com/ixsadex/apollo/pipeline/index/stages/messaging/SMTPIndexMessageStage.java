/*
 * Sends document messages through the messaging service's SMTP message service. The SMTP user and
 * password from the config are passed as service parameters. The messaging client is attached in
 * whenReady, which must run before documents are processed.
 */
package com.ixsadex.apollo.pipeline.index.stages.messaging;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.pipeline.index.config.message.SMTPMessageStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.startup.WhenReady;

import java.util.HashMap;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Sends a message using the Messaging service's SMTP Message Service
 *
 */
@Stage
public class SMTPIndexMessageStage extends AbstractIndexMessageStage<SMTPMessageStageConfig> {
  private static transient Logger log = LoggerFactory.getLogger(SMTPIndexMessageStage.class);

  @Inject
  public SMTPIndexMessageStage() {
  }

  @WhenReady
  public void whenReady(MessagingClientResource msgResource) {
    this.msgResource = msgResource;
  }

  @Override
  protected Map<String, Object> getMessageServiceParams(SMTPMessageStageConfig config) {
    // The keys "smtp.username" and "smtp.password" are filled from config on every call, even when
    // the values are null.
    Map<String, Object> result = new HashMap<>();
    result.put("smtp.username", config.getSmtpUser());
    result.put("smtp.password", config.getSmtpPassword());
    return result;
  }

  @Override
  public Class<SMTPMessageStageConfig> getStageConfigClass() {
    return SMTPMessageStageConfig.class;
  }
}
