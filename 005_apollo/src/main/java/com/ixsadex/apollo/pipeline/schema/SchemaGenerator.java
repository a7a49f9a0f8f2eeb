/*
 * Turns annotated classes into ObjectType schemas by reflection. processObject walks the fields,
 * typeOf maps each generic field type to a builder and recurses into processObject for other
 * classes, and setDefault parses default text into the builder's value type. A set of the classes
 * on the current nesting path, shared through the recursion, stops self-reference from looping.
 * Every call builds a new schema and nothing is cached.
 */
package com.ixsadex.apollo.pipeline.schema;

import com.ixsadex.apollo.pipeline.StageConfig;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Builds the JSON schema of a class from its {@link Annotations}: every field carrying
 * {@link Annotations.SchemaProperty} (in the class and its superclasses, superclass fields first)
 * becomes a property whose type follows the Java type (String and enums: string, boolean,
 * integral: integer, other numbers: number, arrays and collections: array, maps: object, other
 * classes: their own schema). Stage configs also get a required "type" property fixed to their
 * type name.
 */
public final class SchemaGenerator {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private SchemaGenerator() {
  }

  public static ObjectType processObject(Class<?> clazz) {
    return processObject(clazz, new HashSet<Class<?>>());
  }

  private static ObjectType processObject(Class<?> clazz, Set<Class<?>> seen) {
    ObjectType object = ObjectType.create();
    Annotations.Schema schema = clazz.getAnnotation(Annotations.Schema.class);
    if (schema != null) {
      object.withTitle(emptyToNull(schema.title())).withDescription(emptyToNull(schema.description()));
    }
    // The type name comes from StageConfig.getType, and from the Schema annotation only when that
    // gives null; it is added before the cycle check, so a cut-off nested config keeps it.
    if (StageConfig.class.isAssignableFrom(clazz)) {
      @SuppressWarnings("unchecked")
      String type = StageConfig.getType((Class<? extends StageConfig>) clazz);
      if (type == null && schema != null) type = emptyToNull(schema.type());
      if (type != null) {
        object.withProperty("type", StringType.create().withTitle("Type").withDefaultValue(type)
            .withAllowedValues(new String[]{type}).withHints(new String[]{"readonly", "hidden"}));
        object.withRequired(new String[]{"type"});
      }
    }
    // seen holds the classes on the current path, so for a class Node with a field of type Node,
    // that field's schema gets none of Node's fields.
    if (!seen.add(clazz)) {
      return object; // a class nested in itself is described only once
    }
    for (Field field : fieldsOf(clazz)) {
      Annotations.SchemaProperty prop = field.getAnnotation(Annotations.SchemaProperty.class);
      if (prop == null || Modifier.isStatic(field.getModifiers())) continue;
      String name = prop.name().isEmpty() ? field.getName() : prop.name();
      AbstractType<?, ?> type = typeOf(field.getGenericType(), seen);
      type.withTitle(emptyToNull(prop.title()));
      type.withDescription(emptyToNull(prop.description()));
      type.withHints(prop.hints());
      if (!prop.defaultValue().isEmpty()) {
        setDefault(type, prop.defaultValue());
      }
      // Length limits apply only to string properties, enums included, and -1 leaves a limit
      // unset; on any other type the annotation is ignored.
      Annotations.StringProperty sp = field.getAnnotation(Annotations.StringProperty.class);
      if (sp != null && type instanceof StringType) {
        if (sp.minLength() >= 0) ((StringType) type).withMinLength(sp.minLength());
        if (sp.maxLength() >= 0) ((StringType) type).withMaxLength(sp.maxLength());
      }
      object.withProperty(name, type);
      if (prop.required()) {
        object.withRequired(new String[]{name});
      }
    }
    // Removing the class afterwards lets it be described in full again under a sibling field; only
    // repeats along one path are cut.
    seen.remove(clazz);
    return object;
  }

  /**
   * Superclass fields come first, by recursion that stops at Object or at no superclass, so for B
   * extends A the list is A's fields and then B's.
   */
  private static List<Field> fieldsOf(Class<?> clazz) {
    List<Field> fields = new ArrayList<Field>();
    if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
      fields.addAll(fieldsOf(clazz.getSuperclass()));
    }
    fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
    return fields;
  }

  private static AbstractType<?, ?> typeOf(Type type, Set<Class<?>> seen) {
    Class<?> raw = rawClass(type);
    if (raw == String.class || raw == Character.class || raw == char.class) {
      return StringType.create();
    }
    if (raw.isEnum()) {
      Object[] constants = raw.getEnumConstants();
      String[] values = new String[constants.length];
      for (int i = 0; i < constants.length; i++) {
        // Each allowed value is the string this mapper writes for the constant, which need not be
        // its Java name.
        values[i] = MAPPER.convertValue(constants[i], String.class);
      }
      return StringType.create().withAllowedValues(values);
    }
    if (raw == Boolean.class || raw == boolean.class) {
      return BooleanType.create();
    }
    // Only these integral boxes and primitives give integer; BigInteger or AtomicLong fall to the
    // Number rule below and become number.
    if (raw == Integer.class || raw == int.class || raw == Long.class || raw == long.class
        || raw == Short.class || raw == short.class || raw == Byte.class || raw == byte.class) {
      return IntegerType.create();
    }
    if (Number.class.isAssignableFrom(raw) || raw == double.class || raw == float.class) {
      return NumberType.create();
    }
    if (raw.isArray()) {
      Type component = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType()
          : raw.getComponentType();
      return ArrayType.create(typeOf(component, seen));
    }
    if (Collection.class.isAssignableFrom(raw)) {
      // A raw Collection has no type argument, so its items default to Object and become plain
      // objects; List<String> gives an array of strings.
      Type item = Object.class;
      if (type instanceof ParameterizedType) {
        item = ((ParameterizedType) type).getActualTypeArguments()[0];
      }
      return ArrayType.create(typeOf(item, seen));
    }
    // Maps and any other JDK or Guava class, for example java.util.Date, become an open object
    // with no properties instead of being walked.
    if (Map.class.isAssignableFrom(raw) || raw == Object.class || raw.getName().startsWith("java.")
        || raw.getName().startsWith("com.google.common.")) {
      return ObjectType.create();
    }
    return processObject(raw, seen);
  }

  /**
   * Type variables and wildcards become Object, so a field of type T or List<? extends X> gets a
   * plain object or object items.
   */
  private static Class<?> rawClass(Type type) {
    if (type instanceof Class) return (Class<?>) type;
    if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
    if (type instanceof GenericArrayType) {
      return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
    }
    return Object.class; // type variables and wildcards
  }

  @SuppressWarnings("unchecked")
  private static void setDefault(AbstractType<?, ?> type, String text) {
    // String text is kept as-is, without JSON quotes; Boolean.valueOf gives true only for "true"
    // in any case; integer and number text is trimmed and throws NumberFormatException when
    // unparsable, for example "1.5" for an integer.
    if (type instanceof StringType) {
      ((StringType) type).withDefaultValue(text);
    } else if (type instanceof BooleanType) {
      ((BooleanType) type).withDefaultValue(Boolean.valueOf(text));
    } else if (type instanceof IntegerType) {
      ((IntegerType) type).withDefaultValue(Long.valueOf(text.trim()));
    } else if (type instanceof NumberType) {
      ((NumberType) type).withDefaultValue(Double.valueOf(text.trim()));
    } else {
      try {
        // Arrays and objects, nested classes included, take JSON text, for example ["a"] for a
        // list; a value of the wrong kind throws IllegalArgumentException.
        Object value = MAPPER.readValue(text, Object.class);
        if (type instanceof ArrayType && value instanceof List) {
          ((ArrayType) type).withDefaultValue((List<?>) value);
        } else if (type instanceof ObjectType && value instanceof Map) {
          ((ObjectType) type).withDefaultValue((Map<String, Object>) value);
        } else {
          throw new IllegalArgumentException("Default '" + text + "' does not fit a " + type.getType());
        }
      } catch (java.io.IOException e) {
        throw new IllegalArgumentException("Default '" + text + "' is not JSON", e);
      }
    }
  }

  /**
   * Annotation attributes default to "", so unset ones turn into null, which the builders then
   * leave out of their JSON.
   */
  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }
}
