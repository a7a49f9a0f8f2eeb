package com.ixsadex.apollo.pipeline.index.stages;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.SetPropertyIndexStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * This class a subclass of <code>SimpleIndexStage</code> to set property of <code>PipelineDocument</code> configurable.
 * The class overrides the method of an implementation of the abstract class called <code>Stage</code>
 */
@Stage
public class SetPropertyIndexStage extends SimpleIndexStage<SetPropertyIndexStageConfig> {

    private static transient Logger log = LoggerFactory.getLogger(SetPropertyIndexStage.class);


    /**
     * Sets a context property or document field when the configured source matches.
     *
     * @param context   The context of the <code>Pipeline</code> being executed
     * @param config    The config of the <code>Pipeline</code> being executed
     * @param message  The message being processed
     */
    @Override
    public PipelineDocument process(PipelineContext context, SetPropertyIndexStageConfig config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {
        PipelineDocument result = message;
        List<String> source = renderTemplate(config.getSource(), message, context);
        // A missing or empty rendered source skips the stage entirely, even when no condition is
        // configured.
        if (source != null && !source.isEmpty()) {
            boolean matches = false;
            StringBuilder whatMatched = new StringBuilder();
            String ifEquals = config.getIfEquals();
            // Each configured condition is tested independently, so whatMatched can name both
            // ifEquals and regularExpression when both hold.
            if (ifEquals != null && matchIfEquals(ifEquals, message, context, source)) {
                whatMatched.append("ifEquals ");
                matches = true;
            }
            String regex = config.getRegularExpression();
            if (regex != null && matchRegularExpression(regex, message, context, source)) {
                whatMatched.append("regularExpression ");
                matches = true;
            }
            // With no condition configured, a match only requires every source name to exist as a
            // document field with non-null values.
            if (ifEquals == null && regex == null && fieldsPresent(source, message)) {
                whatMatched.append("source ");
                matches = true;
            }
            if (matches) {
                String output = config.getOutputType();
                String key = renderTemplate(config.getOutputKey(), message, context);
                String value = renderTemplate(config.getOutputValue(), message, context);
                // The output type must be exactly "context" or "document"; any other value only
                // logs a warning, yet whatMatched is still recorded below.
                switch (output) {
                    case "context":
                        context.setProperty(key, value);
                        break;
                    case "document":
                        message.addField(key, value);
                        break;
                    default:
                        log.warn("Invalid output type: " + config.getOutputType() + ". Please report this bug to Examplecorp");
                        break;
                }
                // The whatMatched key is written even for an invalid output type, with trailing
                // space trimmed, e.g. "ifEquals regularExpression".
                context.setProperty(config.getWhatMatchedKey(), whatMatched.toString().trim());
            }
        }
        // The same document instance is returned; document output mutates it in place.
        return result;
    }

    /**
     *  The fieldsPresent method tracks whether all source fields exist in the document with non-null values.
     */
    private boolean fieldsPresent(List<String> sourceFields, PipelineDocument message) {
        // The counter only reaches the list size when no early return fired, so the final
        // comparison holds whenever the loop completes.
        int i = 0;
        for (String field : sourceFields) {
            PipelineField firstField = message.getFirstField(field);
            if (firstField == null) {
                return false;
            }
            List<PipelineField> fields = message.getFields(field);
            for (PipelineField pipeField : fields) {
                if (pipeField.getValue() == null) {
                    return false;
                }
            }
            i++;
        }
        return i == sourceFields.size();
    }

    /**
     * This method checks whether the regex is found in any source field or context property.
     */
    private boolean matchRegularExpression(String regex, PipelineDocument message, PipelineContext context, List<String> source) {
        // The pattern is compiled on every call, and find() means a match anywhere in the value is
        // enough.
        Pattern reg = Pattern.compile(regex);
        for (String field : source) {
            //TODO: How do we handle when there is no value and how do we handle if one matches?
            if (fieldMatches(reg, message.getFields(field)) || contextMatches(reg, context.getProperty(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method returns a boolean value showing if a property matches the reg expression or not.
     */
    private boolean contextMatches(Pattern reg, Object property) {
        return property != null && reg.matcher(property.toString()).find();
    }

    /**
     * Returns true if the value of any of the given fields matches the pattern.
     */
    private boolean fieldMatches(Pattern reg, List<PipelineField> fields) {
        for (PipelineField field : fields) {
            if (field.getValue() != null && reg.matcher(field.getValue().toString()).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks the source fields and context properties against the ifEquals condition
     * ("null", "not null", a quoted literal, or the name of a field or property).
     */
    private boolean matchIfEquals(String ifEquals, PipelineDocument message, PipelineContext context, List<String> source) {
        boolean result = false;
        String target = renderTemplate(ifEquals, message, context);
        if (target != null) {
            boolean checkNull = "null".equalsIgnoreCase(target);
            boolean checkNotNull = "not null".equalsIgnoreCase(target);
            // A target counts as quoted when it starts and ends with either quote kind, so mixed
            // quotes like 'abc" also strip one character from each end.
            boolean quoted = (target.startsWith("'") || target.startsWith("\"")) && (target.endsWith("'") || target.endsWith("\""));
            if (checkNull) {
                for (String s : source) {
                    // "null" holds only if every source name has no field values and no context
                    // property; one present value makes it false.
                    if ((message.getFields(s) == null || message.getFields(s).isEmpty()) && context.getProperty(s) == null) {
                        result = true;
                    } else {
                        result = false;
                        break;
                    }
                }
            } else if (checkNotNull) {
                for (String s : source) {
                    // "not null" holds if any source name yields a non-null field list or context
                    // property.
                    if (message.getFields(s) != null || context.getProperty(s) != null) {
                        result = true;
                        break;
                    }
                }
            } else if (quoted) {
                result = compareTarget(target.substring(1, target.length() - 1), source, message, context);
            } else {
                // An unquoted target is read as a field or property name whose values are then
                // compared against the sources.
                List<String> targetVal = getTargetValue(target, message, context);
                if (targetVal != null && !targetVal.isEmpty()) {
                    for (String tv : targetVal) {
                        if (compareTarget(tv, source, message, context)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true if any source field value or context property equals the given value.
     */
    private boolean compareTarget(String tv, List<String> source, PipelineDocument message, PipelineContext context) {
        for (String s : source) {
            List<PipelineField> fields = message.getFields(s);
            if (fields != null) {
                for (PipelineField field : fields) {
                    // Comparison uses exact, case-sensitive string equality of the value's
                    // toString().
                    if (field.getValue() != null && tv.equals(field.getValue().toString())) {
                        return true;
                    }
                }
            }
            Object prop = context.getProperty(s);
            if (prop != null && tv.equals(prop.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the values of the target field, or of the target context property if the field has none.
     */
    private List<String> getTargetValue(String target, PipelineDocument message, PipelineContext ctx) {
        List<String> result = Collections.emptyList();
        if (target != null) {
            List<PipelineField> fields = message.getFields(target);
            if (fields != null) {
                result = new ArrayList<>();
                for (PipelineField field : fields) {
                    if (field.getValue() != null) {
                        result.add(field.getValue().toString());
                    }
                }
            }
            // The context property is consulted only when the field has no values, so a field
            // takes precedence over a same-named property.
            if (result.isEmpty()) {
                Object property = ctx.getProperty(target);
                if (property != null){
                    result = Collections.singletonList(property.toString());
                }
            }
        }
        return result;
    }


    /**
     * This method is overridden to return the stage config class
     */
    @Override
    public Class<SetPropertyIndexStageConfig> getStageConfigClass() {
        return SetPropertyIndexStageConfig.class;
    }

}
