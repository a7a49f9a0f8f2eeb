/*
 * Extracts every match of a rule's compiled pattern from a text field and copies the chosen
 * capture group into the rule's target field. When the rule names an annotation type, it also
 * annotates that group's span on the source field.
 */
package com.ixsadex.apollo.pipeline.index.stages.extract;

import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.index.config.extract.RegexExtractionConfig;
import com.ixsadex.apollo.pipeline.index.config.extract.RegexExtractionRule;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

@Stage
public class RegexExtractorStage extends ExtractionStage<RegexExtractionRule, RegexExtractionConfig>{
    @Override
    protected PipelineDocument processForEachField(PipelineDocument tempDocument, PipelineField field, String fieldName, RegexExtractionRule rule) {
        RegexExtractionRule regexRule = rule;
        if (field.getValue() != null) {
            Matcher matcher = regexRule.pattern.matcher((String)field.getValue());

            while (matcher.find()) {
                List<Annotation> annotations = new ArrayList<>();

                if (regexRule.annotateAs != null) {
                    // The annotation end comes from Matcher.end, which is one past the group's
                    // last character, so this end is exclusive.
                    field.addAnnotation(new Annotation(regexRule.annotateAs, matcher.start(rule.group), matcher.end(rule.group), null));
                }

                // If the group took no part in this match, Matcher.group returns null and that
                // null is what gets added. The annotations list passed here is always empty.
                tempDocument.addField(rule.target, matcher.group(rule.group), annotations);
            }
        }
        return tempDocument;
    }

    @Override
    public Class<RegexExtractionConfig> getStageConfigClass() {
        return RegexExtractionConfig.class;
    }
}
