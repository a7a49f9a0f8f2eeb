package crawler.common.config;

import crawler.common.config.annotations.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the {@link Property} declarations of a component class (and of its super-classes).
 */
public final class PropertyUtil {

  private PropertyUtil() {}

  /**
   * @return property name (the value of each annotated <code>static final String</code> field) to its annotation
   */
  public static Map<String, Property> getAllProperties(final Class<?> c) {
    final Map<String, Property> props = new LinkedHashMap<String, Property>();
    for (Class<?> k = c; null != k && Object.class != k; k = k.getSuperclass())
      for (final Field f : k.getDeclaredFields()) {
        final Property p = f.getAnnotation(Property.class);
        if (null == p || !Modifier.isStatic(f.getModifiers()) || String.class != f.getType())
          continue;
        try {
          f.setAccessible(true);
          final String name = (String) f.get(null);
          if (!props.containsKey(name))
            props.put(name, p);
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException("Cannot read property field " + f, e);
        }
      }
    return props;
  }

  /**
   * @return property name to its typed default: Boolean, Integer, Long, Double, String[] or String; null when the
   *   property has no default; the "__EMPTY__" marker is passed through as is, whatever the type
   */
  public static Map<String, Object> getAllPropertyDefaults(final Class<?> c) throws PropertyException {
    final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    for (final Map.Entry<String, Property> e : getAllProperties(c).entrySet())
      defaults.put(e.getKey(), toDefault(e.getKey(), e.getValue()));
    return defaults;
  }

  private static Object toDefault(final String name, final Property p) throws PropertyException {
    final String v = p.defaultValue();
    if (Property.NO_DEFAULT.equals(v))
      return null;
    if (Property.EMPTY.equals(v))
      return Property.EMPTY;
    try {
      switch (p.type()) {
        case BOOLEAN : return Boolean.valueOf(v.trim());
        case INTEGER : return Integer.valueOf(v.trim());
        case LONG : return Long.valueOf(v.trim());
        case FLOAT : return Double.valueOf(v.trim());
        case STRING_ARRAY : {
          final String[] a = v.split(",");
          for (int i = 0; i < a.length; i++)
            a[i] = a[i].trim();
          return a;
        }
        default : return v;
      }
    }
    catch (NumberFormatException e) {
      throw new PropertyException("Bad default for property '" + name + "': '" + v + "'", e);
    }
  }
}
