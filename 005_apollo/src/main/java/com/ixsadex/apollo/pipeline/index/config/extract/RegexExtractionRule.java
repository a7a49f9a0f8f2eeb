/*
 * Holds one regex extraction rule and compiles its pattern once, in the constructor, so an invalid
 * expression, or a group number the expression does not have, fails when the config is read rather
 * than when documents are processed. The compiled Pattern is public but kept out of JSON; only the
 * source string is written back, under the name pattern.
 */
package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.List;
import java.util.regex.Pattern;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Copies what a regular expression (or one of its groups) matches in the source fields into the
 * target field, optionally annotating the source text.
 */
public class RegexExtractionRule extends ExtractionRule {

    @SchemaProperty(title = "Regular Expression", name = "pattern", required = true)
    private final String regex;

    @SchemaProperty(title = "Regex Group", description = "0 for the whole match", defaultValue = "0")
    @JsonProperty("group")
    public final int group;

    @SchemaProperty(title = "Annotation Type", description = "Annotate matches in the source field with this type")
    @JsonProperty("annotateAs")
    public final String annotateAs;

    @JsonIgnore
    public final Pattern pattern;

    @JsonCreator
    public RegexExtractionRule(
            @JsonProperty("source") List<String> source,
            @JsonProperty("target") String target,
            @JsonProperty("pattern") String regex,
            @JsonProperty("group") Integer group,
            @JsonProperty("annotateAs") String annotateAs) {
        super(source, target);
        this.regex = regex;
        // An absent group means 0, which is the whole match.
        this.group = group != null ? group : 0;
        this.annotateAs = annotateAs;
        // Pattern.compile throws PatternSyntaxException for an invalid expression, and a null
        // expression leaves pattern null.
        this.pattern = regex != null ? Pattern.compile(regex) : null;
        // groupCount is read from a matcher over the empty string because the count depends only
        // on the expression. For example "(\d+)-(\d+)" has 2 groups, so groups 0 to 2 pass and
        // group 3 is rejected.
        if (this.pattern != null && this.group > this.pattern.matcher("").groupCount()) {
            throw new IllegalArgumentException("Regex '" + regex + "' has no group " + this.group);
        }
    }

    @JsonProperty("pattern")
    public String getRegex() {
        return regex;
    }
}
