package com.ixsadex.apollo.pipeline.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations read by {@link SchemaGenerator} to describe a class as a JSON schema.
 */
public final class Annotations {

  private Annotations() {
  }

  /** On a class: the stage (or object) type name, title and description. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface Schema {
    String type() default "";
    String title() default "";
    String description() default "";
  }

  /**
   * On a field: makes it a schema property. name defaults to the field name; defaultValue is the
   * JSON text of the default, e.g. "false", "10" or "copy".
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface SchemaProperty {
    String name() default "";
    String title() default "";
    String description() default "";
    String defaultValue() default "";
    boolean required() default false;
    String[] hints() default {};
  }

  /** On a string field: length limits (-1 for none). */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface StringProperty {
    int minLength() default -1;
    int maxLength() default -1;
  }
}
