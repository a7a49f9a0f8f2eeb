package com.ixsadex.apollo.common.jackson;

import com.google.common.base.Optional;
import com.netflix.governator.lifecycle.ClasspathScanner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Set;

import shaded.org.codehaus.jackson.JsonGenerator;
import shaded.org.codehaus.jackson.Version;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.map.DeserializationConfig;
import shaded.org.codehaus.jackson.map.JsonSerializer;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.map.SerializerProvider;
import shaded.org.codehaus.jackson.map.module.SimpleModule;

/**
 * The JSON mapper of the service: REST entities, stored items and remote calls.
 */
public class ObjectMapperFactory {

  /**
   * Unknown properties are ignored, so nodes of other versions can read each other's JSON.
   */
  public static ObjectMapper create() {
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // Optional values (e.g. stage config ids) are written as their value or null.
    SimpleModule module = new SimpleModule("apollo", Version.unknownVersion());
    module.addSerializer(Optional.class, new JsonSerializer<Optional>() {
      @Override
      public void serialize(Optional value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        provider.defaultSerializeValue(value.orNull(), jgen);
      }
    });
    mapper.registerModule(module);
    // Polymorphic types named by @JsonTypeName (stage configs: {"type": "field-mapping", ...}).
    mapper.registerSubtypes(typeNamedClasses().toArray(new Class<?>[0]));
    return mapper;
  }

  private static Set<Class<?>> typeNamedClasses;

  private static synchronized Set<Class<?>> typeNamedClasses() {
    if (typeNamedClasses == null) {
      typeNamedClasses = new ClasspathScanner(Collections.singletonList("com.ixsadex"),
          Collections.<Class<? extends Annotation>>singletonList(JsonTypeName.class)).getClasses();
    }
    return typeNamedClasses;
  }
}
