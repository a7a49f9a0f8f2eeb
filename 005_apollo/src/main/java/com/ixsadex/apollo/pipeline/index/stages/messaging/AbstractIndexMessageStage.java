/*
 * Turns each document into one outgoing message and returns the document unchanged. The recipient,
 * sender, subject and body templates are rendered against the document and context. The message
 * goes through msgResource with service parameters supplied by the subclass. The outcome is left
 * in the context under the configured response key, plus the error key when sending fails.
 * Subclasses must set msgResource before process runs.
 */
package com.ixsadex.apollo.pipeline.index.stages.messaging;

import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.message.MessageStageConfig;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Base message stage for index pipeline
 *
 */
public abstract class AbstractIndexMessageStage<MSC extends MessageStageConfig> extends SimpleIndexStage<MSC> {
  private static transient Logger log = LoggerFactory.getLogger(AbstractIndexMessageStage.class);

  /**
   * Assigned by each subclass's whenReady hook, and stays null until then.
   */
  protected MessagingClientResource msgResource;

  protected AbstractIndexMessageStage() {
    // empty constructor
  }

  @Override
  public PipelineDocument process(PipelineContext context, MSC config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {
    // A fresh random id tags every send, so retries of the same document produce distinct
    // messages.
    final Message msg = new Message(UUID.randomUUID().toString(), config.getSupportedType(),
      renderTemplate(config.getTo(), message, context), renderTemplate(config.getFrom(), message, context),
      renderTemplate(config.getMessageSubjectTemplate(), message, context), renderTemplate(config.getMessageBodyTemplate(), message, context),
      null, getMessageServiceParams(config));
    final MessageResponse response = msgResource.send(Collections.singletonList(msg));
    // A null response sets no error flag, yet the response key below is still written with null.
    if (response != null) {
      log.debug("Response for message {} has error code: {}", msg.getId(), response.getErrorCode());
      // Only a nonzero code marks failure. The error key is set to true but is never cleared on a
      // later success.
      if (response.getErrorCode() != 0) {
        log.warn("Error sending message: " + message.getId() + " Code: " + response.getErrorCode() + " Error Msg: " + response.getErrorMessage(), response.getErrorThrowable());
        context.setProperty(config.getErrorKey(), true);
      }
    }
    // Add the response into the context
    context.setProperty(config.getResponseKey(), response);
    return message;
  }

  /**
   * Returns the service-specific options attached to the message, such as a log level or
   * credentials.
   */
  protected abstract Map<String, Object> getMessageServiceParams(MSC config);


}
