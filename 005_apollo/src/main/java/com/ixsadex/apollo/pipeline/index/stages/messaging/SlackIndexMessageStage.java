/*
 * Sends document messages through the messaging service with no extra service parameters. The
 * templates in the config supply all the message content. The messaging client is set in
 * whenReady, which must run before processing.
 */
package com.ixsadex.apollo.pipeline.index.stages.messaging;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.pipeline.index.config.message.SlackMessageStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.startup.WhenReady;

import java.util.Collections;
import java.util.Map;

/**
 * Pipeline stage that sends a slack message.
 */
@Stage
public class SlackIndexMessageStage extends AbstractIndexMessageStage<SlackMessageStageConfig> {

  @Inject
  public SlackIndexMessageStage() {
  }

  @WhenReady
  public void whenReady(MessagingClientResource msgResource) {
    this.msgResource = msgResource;
  }

  @Override
  protected Map<String, Object> getMessageServiceParams(SlackMessageStageConfig config) {
    // Nothing beyond the rendered message fields is needed, so an immutable empty map is returned.
    return Collections.emptyMap();
  }

  @Override
  public Class<SlackMessageStageConfig> getStageConfigClass() {
    return SlackMessageStageConfig.class;
  }

}
