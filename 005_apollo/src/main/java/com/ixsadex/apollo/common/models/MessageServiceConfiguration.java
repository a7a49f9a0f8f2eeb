/*
 * Base for polymorphic message-service configurations, which Jackson writes and reads with a
 * "type" property naming the concrete subclass, leaving out empty values. Each instance holds two
 * strings: serviceType, which is settable and exposed as a JSON property, and messageType, which
 * is read once at construction from the runtime subclass's JsonTypeName annotation. That lookup is
 * memoized per class in a bounded static Guava LoadingCache, so the annotation is normally read
 * only once per class.
 */
package com.ixsadex.apollo.common.models;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import java.util.concurrent.ExecutionException;

import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeInfo;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public abstract class MessageServiceConfiguration {

    private static transient Logger log = LoggerFactory.getLogger(MessageServiceConfiguration.class);

    /**
     * The schema metadata marks this field hidden and readonly and requires at least one
     * character.
     */
    @Annotations.SchemaProperty(title="Service Type", description="Identifies the type of message this configuration handles", hints={"hidden","readonly"})
    @Annotations.StringProperty(minLength = 1)
    protected String serviceType;

    /**
     * Derived from the class rather than from JSON input, and null when the subclass has no
     * JsonTypeName.
     */
    protected final String messageType;

    protected MessageServiceConfiguration(String serviceType) {
        // getClass() returns the concrete subclass, so the annotation is looked up on the subclass
        // rather than on this abstract class.
        this.messageType = getMessageTypeInfo(this.getClass());
        this.serviceType = serviceType;
    }

    @JsonProperty("serviceType")
    public String getServiceType() {
        return serviceType;
    }

    @JsonProperty("serviceType")
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }


    /**
     * Returns null instead of throwing. An unannotated class makes the loader return null, which
     * Guava reports as InvalidCacheLoadException; Guava does not cache null values, so every call
     * for such a class reloads and logs an error again.
     */
    public static String getMessageTypeInfo(Class<? extends MessageServiceConfiguration> configClass) {
        try {
            return  cache.get(configClass);
        } catch (ExecutionException e) {
            log.error("Error getting type for StageConfig class " + configClass.getCanonicalName() + ": ", e);
        } catch(CacheLoader.InvalidCacheLoadException e) {
            log.error("Error getting type for StageConfig: ", e);
        }
        return null;
    }

    /**
     * Holds at most 200 classes; an evicted class is loaded again on its next lookup.
     */
    private static LoadingCache<Class<? extends MessageServiceConfiguration>,String> cache =
            CacheBuilder.newBuilder()
                    .maximumSize(200)
                    .build(
                            new CacheLoader<Class<? extends MessageServiceConfiguration>, String>() {
                                @Override
                                public String load(Class<? extends MessageServiceConfiguration> key) throws Exception {
                                    JsonTypeName tn = key.getAnnotation(JsonTypeName.class);
                                    if(tn != null) {
                                        return tn.value();
                                    } else {
                                        // Guava does not allow a loader to return null, and turns
                                        // this into the InvalidCacheLoadException handled above.
                                        return null;
                                    }
                                }
                            });

}
