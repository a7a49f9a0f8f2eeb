/*
 * Drops each string field value shorter than the minimum length of a rule for that field name,
 * matching the name without regard to case. Kept values are copied into a new document that
 * carries the original's id, metadata and commands.
 */
package com.ixsadex.apollo.pipeline.index.stages.filter;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.filter.ShortLengthFilterConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.Iterator;

@Stage
public class ShortLengthFilterStage extends SimpleIndexStage<ShortLengthFilterConfig> {
  @Override
  public PipelineDocument process(PipelineContext context, ShortLengthFilterConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) {
    // build a new document that only receives the fields that pass the filters
    PipelineDocument tempDocument = new PipelineDocument();
    tempDocument.setId(document.getId());
    tempDocument.setMetadata(document.getMetadata());
    tempDocument.addCommands(document.getCommands());
    PipelineField field;

    for (String name : document.getFieldNames()) {
      for (Iterator<PipelineField> iterator = document.getFields(name).iterator(); iterator.hasNext(); ) {
        field = iterator.next();
        boolean removeField = false;
        for (ShortLengthFilterConfig.ShortLengthFilterRule rule : config.getFilters()) {
          // Null values bypass every rule and are kept.
          if (!rule.getSourceField().equalsIgnoreCase(name) || field.getValue() == null)
            continue;

          // The comparison is strict. With length 3, "ab" is dropped while "abc" and longer are
          // kept. The cast means a non-string value under a matching rule raises
          // ClassCastException.
          if (((String) field.getValue()).length() < rule.getLength()) {
            removeField = true;
            break;
          }
        }
        if (!removeField)
          tempDocument.addField(field);
      }
    }
    return tempDocument;
  }

  @Override
  public Class<ShortLengthFilterConfig> getStageConfigClass() {
    return ShortLengthFilterConfig.class;
  }
}
