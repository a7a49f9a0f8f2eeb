/*
 * Base for stage configurations that Jackson reads and writes polymorphically, naming each
 * subclass through its @JsonTypeName in a "type" property. The constructor chain fills in
 * defaults: a null skip becomes false, a null id becomes a random UUID, and a null label becomes
 * the type name. Type names come from a static, size-bounded cache keyed by class. Any JSON keys
 * without a matching property are kept in additionalProperties and written back out. Equality and
 * hashing use only the id and the type.
 */
package com.ixsadex.apollo.pipeline;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeInfo;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;
import shaded.org.codehaus.jackson.node.ObjectNode;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * The subtype name is written and read as the "type" property, and NON_EMPTY leaves out null or
 * empty values, such as an unset condition.
 */
@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type" )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_EMPTY )
public abstract class StageConfig {

    private static final Logger log = LoggerFactory.getLogger(StageConfig.class);

    /**
     * Always present after construction, because the constructor replaces a null id with a random
     * UUID.
     */
    protected final Optional<String> id;

    @Annotations.SchemaProperty( title="Skip This Stage", hints={"advanced"}, defaultValue="false" )
    protected final boolean skip;

    @Annotations.SchemaProperty( title="Label" )
    @Annotations.StringProperty( maxLength=255 )
    protected String label;

    @Annotations.SchemaProperty( title="Conditional Script", hints={"code","javascript","advanced"} )
    protected String condition;

    /**
     * Filled by the any-setter and written back by the any-getter, so unknown keys survive a read
     * and write round trip.
     */
    protected final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected final String type;

    protected StageConfig(String id) {
        this(id, false);
    }

    protected StageConfig(String id, Boolean skip) {
        this(id, skip, null);
    }

    protected StageConfig(String id, Boolean skip, String condition) {
        this(id, skip, condition, null);
    }

    protected StageConfig(String id, Boolean skip, String condition, String label) {
        if (skip == null)
            this.skip = false;
        else
            this.skip = skip;

        if (id == null)
            this.id = Optional.of(UUID.randomUUID().toString());
        else
            this.id = Optional.of(id);

        this.condition = condition;

        // This must run before the label default below, which falls back to it; for example, a
        // subclass annotated @JsonTypeName("foo") that gets no label ends up labelled "foo".
        this.type = getType(this.getClass());
        if (label == null)
            this.label = type;
        else
            this.label = label;
    }

    public Optional<String> getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public static String getType(Class<? extends StageConfig> stageConfigClass) {
        try {
            return cache.get(stageConfigClass);
        } catch (ExecutionException e) {
            log.error("Error getting type for StageConfig class " + stageConfigClass.getCanonicalName() + ": ", e);
            return null;
        } catch (CacheLoader.InvalidCacheLoadException e) {
            log.error("Error getting type for StageConfig: ", e);
            return null;
        }
    }

    /**
     * Holds at most 200 classes. Null results are not cached, so classes without the annotation
     * are looked up again on every call.
     */
    private static LoadingCache<Class<? extends StageConfig>, String> cache = CacheBuilder.newBuilder()
            .maximumSize(200)
            .build(new CacheLoader<Class<? extends StageConfig>, String>() {
                @Override
                public String load(Class<? extends StageConfig> key) throws Exception {
                    final JsonTypeName typeName = key.getAnnotation(JsonTypeName.class);
                    if (typeName != null) {
                        return typeName.value();
                    } else {
                        return null;
                    }
                }
            });

    public static String getType(StageConfig stageConfig) {
        return getType(stageConfig.getClass());
    }

    @JsonProperty("skip")
    public boolean getSkip() {
        return skip;
    }

    @JsonProperty("condition")
    public String getCondition() {
        return condition;
    }

    @JsonProperty("condition")
    public void setCondition(String condition) {
        this.condition = condition;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    @JsonAnySetter
    public void addAdditionalProperty(String key, Object value) {
        additionalProperties.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Copies obj with its "id" replaced by turning it into a JSON tree, overwriting "id", and
     * reading the tree back as obj's runtime class. obj must serialize to a JSON object, or the
     * cast to ObjectNode fails.
     */
    public static <T> T newId(ObjectMapper mapper, T obj, String id) throws IOException {
        ObjectNode existing = (ObjectNode) mapper.valueToTree(obj);
        existing.put("id", id);
        return mapper.readValue(existing, (Class<T>) obj.getClass());
    }

    /**
     * Configs are equal when they have the same class, id and type; skip, label, condition and
     * additional properties are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StageConfig that = (StageConfig) o;

        if (!id.equals(that.id)) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    /**
     * Uses the same two fields as equals, so equal configs get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
