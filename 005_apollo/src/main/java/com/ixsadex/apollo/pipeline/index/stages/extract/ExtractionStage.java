package com.ixsadex.apollo.pipeline.index.stages.extract;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.extract.ExtractionConfig;
import com.ixsadex.apollo.pipeline.index.config.extract.ExtractionRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each rule of the config over every value of each of the rule's source fields; the
 * subclass adds what it extracts to the document and annotates the source field.
 */
public abstract class ExtractionStage<R extends ExtractionRule, C extends ExtractionConfig<R>> extends SimpleIndexStage<C> {

    /**
     * Called once per source value; returns the document to go on with (usually the one given).
     */
    protected abstract PipelineDocument processForEachField(PipelineDocument tempDocument, PipelineField field, String fieldName, R rule);

    @Override
    public PipelineDocument process(PipelineContext context, C config, PipelineDocument document, StageCallback<PipelineDocument> callback) throws Exception {
        PipelineDocument result = document;
        if (config.getRules() == null) {
            return result;
        }
        for (R rule : config.getRules()) {
            for (String fieldName : rule.getSourceFields()) {
                // a copy of the list, so the rule may add values to a field it also reads
                List<PipelineField> fields = new ArrayList<PipelineField>(result.getFields(fieldName));
                for (PipelineField field : fields) {
                    // only text can be searched
                    if (field.getValue() instanceof String) {
                        result = processForEachField(result, field, fieldName, rule);
                    }
                }
            }
        }
        return result;
    }
}
