package com.ixsadex.apollo.pipeline.index.stages.parse;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.IndexStage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * In a pipeline, a parsing stage parses each document's raw content field (bytes, or text as
 * UTF-8) into the documents it writes; documents without raw content pass unchanged, and the
 * commands of a parsed document follow its parsed documents.
 */
public abstract class AbstractParsingStage<SC extends StageConfig> extends IndexStage<SC> implements ParsingStage<SC> {

  protected AbstractParsingStage() {
    super();
  }

  @Override
  public void process(PipelineDocument document, PipelineContext context, SC config,
                      PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws Exception {
    PipelineField content = document.getFirstField(PipelineDocument.RAW_CONTENT_FIELD);
    if (content == null || content.getValue() == null) {
      collector.write(document);
      return;
    }
    Object value = content.getValue();
    byte[] data = value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    parse(new ByteArrayInputStream(data), Optional.fromNullable(document.getId()), document.getMetadata(), context,
        config, collector, callback);
    if (!document.getCommands().isEmpty()) {
      PipelineDocument commands = new PipelineDocument(document.getId());
      commands.addCommands(document.getCommands());
      collector.write(commands);
    }
  }
}
