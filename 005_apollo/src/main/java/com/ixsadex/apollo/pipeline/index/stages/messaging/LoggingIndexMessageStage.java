/*
 * Sends document messages to the logging message service. The log level from the config is passed
 * as the only service parameter under "level". The messaging client is attached in whenReady,
 * which must run before any document is processed.
 */
package com.ixsadex.apollo.pipeline.index.stages.messaging;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.pipeline.index.config.message.LoggingMessageStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.startup.WhenReady;

import java.util.Collections;
import java.util.Map;

@Stage
public class LoggingIndexMessageStage extends AbstractIndexMessageStage<LoggingMessageStageConfig> {

  @Inject
  public LoggingIndexMessageStage() {
  }

  @WhenReady
  public void whenReady(MessagingClientResource msgResource) {
    this.msgResource = msgResource;
  }

  @Override
  protected Map<String, Object> getMessageServiceParams(LoggingMessageStageConfig config) {
    // An immutable one-entry map that carries the configured level unchanged.
    return Collections.singletonMap("level", config.getLogLevel());
  }

  @Override
  public Class<LoggingMessageStageConfig> getStageConfigClass() {
    return LoggingMessageStageConfig.class;
  }

}
