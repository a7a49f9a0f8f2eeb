/*
 * Drops each field value whose entire string matches the pattern of a rule for that field name,
 * matching the name without regard to case. The surviving values go into a new document that keeps
 * the original's id, metadata and commands. Values are cast to String, so rules assume string
 * values.
 */
package com.ixsadex.apollo.pipeline.index.stages.filter;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.filter.RegexFilterConfig;
import com.ixsadex.apollo.pipeline.index.config.filter.RegexFilterConfig.RegexFilterRule;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.Iterator;
import java.util.regex.Matcher;

@Stage
public class RegexFilterStage extends SimpleIndexStage<RegexFilterConfig> {

  public RegexFilterStage() {
    // empty constructor
  }

  @Override
  public PipelineDocument process(PipelineContext context, RegexFilterConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) {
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
        for (RegexFilterRule rule : config.getFilters()) {
          // Null values are never tested, so they are always kept.
          if (!rule.getSourceField().equalsIgnoreCase(name) || field.getValue() == null)
            continue;
          final Matcher matcher = rule.getPattern().matcher((String) field.getValue());
          // matches() needs the whole value to fit the pattern. For example, "\d+" drops "123" but
          // keeps "a123".
          if (matcher.matches()) {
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
  public Class<RegexFilterConfig> getStageConfigClass() {
    return RegexFilterConfig.class;
  }

}
