/*
 * Holds the settings of the "multivalue-resolver" stage. Two lists pair a field name, or a value
 * type, with a resolver strategy, and a third pairs fields with a creator name. Jackson builds it
 * through this constructor and the nested classes' constructors. Strategy names are read in any
 * letter case and written in lower case. Each list is copied into an unmodifiable list, empty when
 * absent, so readers never meet a null list and an instance does not change after construction.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.annotate.JsonValue;

@JsonTypeName("multivalue-resolver")
@Schema(type = "multivalue-resolver", title = "Multi-value Resolver", description = "Reduce fields with several values to one value, by field name or by value type")
public class MultivalueResolverConfig extends StageConfig {

    /**
     * Strategy names as they appear in JSON. create and toString make them case-insensitive on
     * input and lower case on output.
     */
    public enum ResolverStrategy {
        DEFAULT, PICK_FIRST, PICK_LAST, PICK_BY_CREATOR, CONCATENATE_UNIQUE, PICK_MIN, PICK_MAX;

        @JsonCreator
        public static ResolverStrategy create(String value) {
            // Upper-cases the name before lookup, so "pick_first" and "Pick_First" both give
            // PICK_FIRST. An unknown name makes valueOf throw IllegalArgumentException, and a null
            // value throws NullPointerException.
            return ResolverStrategy.valueOf(value.toUpperCase());
        }

        @Override
        @JsonValue
        public String toString() {
            // Also serves as the JSON value, so PICK_MAX is written as "pick_max", which create
            // reads back as PICK_MAX.
            return super.toString().toLowerCase();
        }
    }

    @SchemaProperty(title = "Field Strategies", description = "When set, type strategies are not used")
    private final List<FieldAndResolverStrategy> fieldStrategy;

    @SchemaProperty(title = "Type Strategies", description = "By value type: integer, long, float, double or string")
    private final List<FieldAndResolverStrategy> typeStrategy;

    @SchemaProperty(title = "Creators", description = "For pick_by_creator: the creator whose value each field keeps")
    private final List<FieldAndCreator> creatorStrategy;

    @JsonCreator
    public MultivalueResolverConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("fieldStrategy") List<FieldAndResolverStrategy> fieldStrategy,
            @JsonProperty("typeStrategy") List<FieldAndResolverStrategy> typeStrategy,
            @JsonProperty("creatorStrategy") List<FieldAndCreator> creatorStrategy) {
        super(id, skip);
        this.fieldStrategy = copy(fieldStrategy);
        this.typeStrategy = copy(typeStrategy);
        this.creatorStrategy = copy(creatorStrategy);
    }

    /**
     * Takes a shallow snapshot, so later changes to the caller's list are not seen, though the
     * element objects are shared. Null becomes the shared empty list.
     */
    private static <T> List<T> copy(List<T> list) {
        return list != null ? Collections.unmodifiableList(new ArrayList<T>(list)) : Collections.<T>emptyList();
    }

    @JsonProperty("fieldStrategy")
    public List<FieldAndResolverStrategy> getFieldStrategy() {
        return fieldStrategy;
    }

    @JsonProperty("typeStrategy")
    public List<FieldAndResolverStrategy> getTypeStrategy() {
        return typeStrategy;
    }

    @JsonProperty("creatorStrategy")
    public List<FieldAndCreator> getCreatorStrategy() {
        return creatorStrategy;
    }

    /**
     * One entry of either strategy list: the name is a field name in fieldStrategy and a type name
     * in typeStrategy.
     */
    public static class FieldAndResolverStrategy {
        @SchemaProperty(title = "Field (or Type)", required = true)
        private final String fieldName;

        @SchemaProperty(title = "Strategy", required = true)
        private final ResolverStrategy resolverStrategy;

        @JsonCreator
        public FieldAndResolverStrategy(@JsonProperty("fieldName") String fieldName,
                                        @JsonProperty("resolverStrategy") ResolverStrategy resolverStrategy) {
            this.fieldName = fieldName;
            this.resolverStrategy = resolverStrategy;
        }

        @JsonProperty("fieldName")
        public String getFieldName() {
            return fieldName;
        }

        @JsonProperty("resolverStrategy")
        public ResolverStrategy getResolverStrategy() {
            return resolverStrategy;
        }
    }

    /**
     * Neither value is checked here; an absent creatorName stays null.
     */
    public static class FieldAndCreator {
        @SchemaProperty(title = "Field", required = true)
        private final String fieldName;

        @SchemaProperty(title = "Creator", description = "Value of the values' \"creator\" metadata")
        private final String creatorName;

        @JsonCreator
        public FieldAndCreator(@JsonProperty("fieldName") String fieldName, @JsonProperty("creatorName") String creatorName) {
            this.fieldName = fieldName;
            this.creatorName = creatorName;
        }

        @JsonProperty("fieldName")
        public String getFieldName() {
            return fieldName;
        }

        @JsonProperty("creatorName")
        public String getCreatorName() {
            return creatorName;
        }
    }
}
