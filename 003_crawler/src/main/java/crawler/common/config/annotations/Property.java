package crawler.common.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a <code>static final String</code> field whose value is the name of a configuration property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

  /** Default of {@link #defaultValue()}: the property has no default and must be given. */
  String NO_DEFAULT = "__NO_DEFAULT__";

  /** A default of "__EMPTY__" reads as null. */
  String EMPTY = "__EMPTY__";

  enum Type { STRING, STRING_ARRAY, BOOLEAN, INTEGER, LONG, FLOAT, SCRIPT, SECRET }

  String title() default "";

  Type type();

  String desc() default "";

  String defaultValue() default NO_DEFAULT;

  String[] allowedValues() default {};
}
