/*
 * Holds a field-mapping stage's rules, plus one optional rule for unmapped fields. Each rule names
 * a source field, an optional target and an operation. The constructor compiles every rule once
 * into a CompiledFieldMappingRule. A slash-delimited source makes that rule match names by regular
 * expression; any other source matches by literal, case-insensitive comparison. Rules that fail to
 * compile are logged and dropped, so the compiled list can be shorter than the raw one. Callers
 * test field names with matches and ask getResolvedTarget for the destination name, while the raw
 * rules stay available for serialization.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.annotate.JsonValue;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@JsonTypeName("field-mapping")
@Schema(type = "field-mapping", title = "Field Mapper", description = "Add, copy, move, or delete fields on a document")
public class FieldMappingConfig extends StageConfig {
    private static final Logger LOG = LoggerFactory.getLogger(FieldMappingConfig.class);

    @SchemaProperty(title = "Field Mappings")
    private final List<FieldMappingRule> mappings;

    private static final String UNMAPPED = "unmapped";
    @SchemaProperty(title = "Unmapped fields mapping", name = UNMAPPED)
    private final FieldMappingRule unmapped;

    /**
     * Holds only the rules that compiled, in the same order as mappings.
     */
    private final List<CompiledFieldMappingRule> compiledMappings;

    /**
     * Null both when no unmapped rule was given and when the given rule failed to compile.
     */
    private final CompiledFieldMappingRule compiledUnmapped;

    @JsonCreator
    public FieldMappingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("mappings") List<FieldMappingRule> mappings,
            @JsonProperty(UNMAPPED) FieldMappingRule unmapped) {
        super(id);

        // The list from JSON is wrapped rather than copied. A missing list becomes empty, so the
        // loop below and callers never see null.
        if(mappings != null) {
            this.mappings = Collections.unmodifiableList(mappings);
        } else {
            this.mappings = Collections.emptyList();
        }

        this.unmapped = unmapped;
        if (unmapped != null) {
            this.compiledUnmapped = CompiledFieldMappingRule.compile(unmapped);
        } else {
            this.compiledUnmapped = null;
        }

        List<CompiledFieldMappingRule> compiled = new ArrayList<CompiledFieldMappingRule>(this.mappings.size());
        for(FieldMappingRule r : this.mappings) {
            CompiledFieldMappingRule cr = CompiledFieldMappingRule.compile(r);
            // compile returns null for an invalid rule. That rule is skipped here, so the compiled
            // list holds no nulls.
            if(cr != null) {
                compiled.add(cr);
            }
        }
        this.compiledMappings = Collections.unmodifiableList(compiled);
    }

    @JsonProperty("mappings")
    public List<FieldMappingRule> getMappings() {
        return mappings;
    }

    @JsonProperty(UNMAPPED)
    public FieldMappingRule getUnmapped() {
        return unmapped;
    }

    @JsonIgnore
    public List<CompiledFieldMappingRule> getCompiledMappings() {
        return compiledMappings;
    }

    @JsonIgnore
    public CompiledFieldMappingRule getCompiledUnmapped() {
        return compiledUnmapped;
    }


    /**
     * Raw rule exactly as read from JSON. Nothing is validated here; checks happen only when the
     * rule is compiled.
     */
    public static class FieldMappingRule {
        @SchemaProperty(title = "Source Field", required=true)
        private final String source;

        @SchemaProperty(title = "Target Field")
        private final String target;

        @SchemaProperty(title = "Mapping Type", defaultValue = "copy")
        private final Operation operation;

        @JsonCreator
        public FieldMappingRule(
                @JsonProperty("source") String source,
                @JsonProperty("target") String target,
                @JsonProperty("operation") Operation operation) {
            this.source = source;
            this.target = target;
            this.operation = operation;
        }

        @JsonProperty("source")
        public String getSource() {
            return source;
        }

        @JsonProperty("target")
        public String getTarget() {
            return target;
        }

        @JsonProperty("operation")
        public Operation getOperation() {
            return operation;
        }

        @Override
        public String toString() {
            return "FieldMappingRule [source=" + source + ", target=" + target + ", operation=" + operation + "]";
        }

    }

    public enum Operation {
        COPY, MOVE, DELETE, SET, ADD, KEEP;

        /**
         * Accepts any letter case by upper-casing first, so "Move" and "MOVE" both give MOVE. An
         * unknown name makes valueOf throw IllegalArgumentException.
         */
        @JsonCreator
        public static Operation create(String value) {
            return Operation.valueOf(value.toUpperCase());
        }

        /**
         * JSON output carries the lower-case name, which create reads back.
         */
        @Override
        @JsonValue
        public String toString() {
            return super.toString().toLowerCase();
        }
    }


    /**
     * Compiled form of a rule. Exactly one of source and sourcePattern is set, as marked by
     * regexSource.
     */
    public static class CompiledFieldMappingRule {
        public final String source;
        public final Pattern sourcePattern;
        public final String target;
        public final boolean regexSource;
        public final Operation op;

        /**
         * Throws on a null or empty source. It also throws on COPY or MOVE without a target, since
         * those operations need a destination name.
         */
        public CompiledFieldMappingRule(String s, String t, Operation op) throws Exception {
            if(s == null || s.length() == 0) {
                throw new Exception("Empty source");
            }

            if(s.length()>2 && s.charAt(0)== '/' && s.charAt(s.length()-1)=='/') {
                // regex
                this.sourcePattern = Pattern.compile(s.substring(1, s.length() - 1));
                this.regexSource = true;
                this.source = null;
            } else {
                this.source = s;
                this.regexSource = false;
                this.sourcePattern = null;
            }

            this.target = t;

            if((op == Operation.COPY || op == Operation.MOVE) && this.target == null) {
                throw new Exception("Empty target and operation is '" + op + "'");
            }
            this.op = op;
        }

        /**
         * A regex source must match the whole name. A literal source is compared with the trimmed
         * name ignoring case, so source "Title" matches " title ". A null name becomes empty and
         * so never equals the non-empty literal.
         */
        public boolean matches(String name) {
            if(regexSource) {
                final Matcher m = this.sourcePattern.matcher(name);
                return m.matches();
            } else {
                name = name != null ? name.trim() : "";
                return source.equalsIgnoreCase(name);
            }
        }

        /**
         * ADD, SET, DELETE and KEEP return the target as written. For other operations with a
         * regex source, the first match in the name is replaced by the target, so group references
         * work. For example, source "/attr_(.*)/" with target "$1_s" turns name "attr_title" into
         * "title_s".
         */
        public String getResolvedTarget(String name) {
            if(Operation.ADD == op || Operation.SET == op || Operation.DELETE == op || Operation.KEEP == op) {
                return target;
            } else {
                if (regexSource && target != null) {
                    return sourcePattern.matcher(name).replaceFirst(target);
                } else {
                    return target;
                }
            }
        }

        /**
         * Turns the constructor's exception into a warning and a null result, which the config
         * constructor filters out.
         */
        public static CompiledFieldMappingRule compile(FieldMappingRule r) {
            try {
                return new CompiledFieldMappingRule(r.getSource(), r.getTarget(), r.getOperation());
            } catch (Exception e) {
                LOG.warn("Invalid rule, skipping: " + r + ", " + e);
                return null;
            }
        }

        @Override
        public String toString() {
            return "CompiledRule [source=" + source + ", sourcePattern=" + sourcePattern + ", target=" + target
                    + ", regexSource=" + regexSource + ", operation=" + op + "]";
        }
    }
}
