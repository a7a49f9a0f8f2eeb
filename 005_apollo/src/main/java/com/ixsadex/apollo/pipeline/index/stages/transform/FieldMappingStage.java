/*
 * Applies an ordered list of field mapping rules to a document and returns the mapped result.
 * Every rule works on tempDocument, while mappedFields records each name a rule claimed. After all
 * rules, the optional unmapped rule is applied to every original field name that no rule claimed.
 * modify performs the per-field operation for both passes.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class FieldMappingStage extends SimpleIndexStage<FieldMappingConfig> {

  private static final Logger LOG = LoggerFactory.getLogger(FieldMappingStage.class);

  @Override
  public PipelineDocument process(PipelineContext context, FieldMappingConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) {
    Set<String> mappedFields = new HashSet<>();
    // Rules act on tempDocument in configuration order, so a later rule sees the fields an earlier
    // rule created, renamed or deleted; tempDocument is what gets returned.
    PipelineDocument tempDocument = new PipelineDocument(document);
    for (FieldMappingConfig.CompiledFieldMappingRule rule : config.getCompiledMappings()) {
      if(rule.regexSource) {
        // regex matching
        List<String> names = new ArrayList<>(tempDocument.getFieldNames());
        // Names are snapshotted before modifying, so renames during the loop do not disturb
        // iteration, and sorting makes matching fields process alphabetically.
        Collections.sort(names);
        for(String name : names) {
          if(rule.matches(name)) {
            mappedFields.add(name);
            modify(name, rule, tempDocument);
          }
        }
      } else {
        // simple matching
        switch(rule.op) {
          case KEEP:
            // doesn't actually modify, just prevents uses of the wildcard
            mappedFields.add(rule.source);
            break;
          case SET:
            tempDocument.setField(rule.source, rule.target, "creator", "field-mapping");
            mappedFields.add(rule.source);
            break;
          case ADD:
            tempDocument.addField(rule.source, rule.target, "creator", "field-mapping");
            mappedFields.add(rule.source);
            break;
          // COPY, MOVE, DELETE and any other op are matched against every current field name, the
          // same way as the regex branch.
          default:
            List<String> names = new ArrayList<>(tempDocument.getFieldNames());
            Collections.sort(names);
            for(String name : names) {
              if(rule.matches(name)) {
                mappedFields.add(name);
                modify(name, rule, tempDocument);
              }
            }
            break;
        }
      }
    }

    if(config.getCompiledUnmapped() != null) {
      // Candidates come from the input document, not tempDocument, so fields created by the rules
      // above are never touched by the unmapped rule.
      List<String> names = new ArrayList<>(document.getFieldNames());
      FieldMappingConfig.CompiledFieldMappingRule rule = config.getCompiledUnmapped();
      Collections.sort(names);
      for(String name : names) {
        if(mappedFields.contains(name)) continue;
        modify(name, rule, tempDocument);
      }
    }

    return tempDocument;
  }

  /**
   * The target name is resolved per source name; COPY and MOVE use it as the new field name.
   */
  private void modify(String source, FieldMappingConfig.CompiledFieldMappingRule rule, PipelineDocument doc) {
    String target = rule.getResolvedTarget(source);
    switch(rule.op) {
      case SET:
        doc.setField(source, rule.target, "creator", "field-mapping");
        break;
      case ADD:
        doc.addField(source, rule.target, "creator", "field-mapping");
        break;
      case COPY:
        // Equal names are skipped, so copying onto itself does not duplicate values and moving
        // onto itself does not delete the field.
        if(!source.equals(target)) {
          for(PipelineField field : doc.getFields(source)) {
            doc.addField(new PipelineField(target, field.getValue(), field.getMetadata(), field.getAnnotations()));
          }
        }
        break;
      case MOVE:
        if(!source.equals(target)) {
          // Each field keeps its value, metadata and annotations; after renaming and re-adding,
          // removeFields clears whatever remains under the source name.
          for(PipelineField field : doc.getFields(source)) {
            field.setName(target);
            doc.addField(field);
          }
          doc.removeFields(source);
        }
        break;
      case DELETE:
        doc.removeFields(source);
        break;
      default:
        break;
    }
  }

  @Override
  public Class<FieldMappingConfig> getStageConfigClass() {
    return FieldMappingConfig.class;
  }
}
