package com.ixsadex.connectors.anda.type;

import com.ixsadex.connectors.anda.AndaType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connector types on the classpath, by category ("Filesystem", "SMB", "HDFS", "WebDAV"; "Script" when the script
 * fetcher's module is there too), each created once.
 */
public final class AndaTypes {

  private static final Logger LOG = LoggerFactory.getLogger(AndaTypes.class);

  private static final String[] TYPE_CLASSES = new String[] {
      "com.ixsadex.connectors.anda.type.FileAndaType",
      "com.ixsadex.connectors.anda.type.SMBAndaType",
      "com.ixsadex.connectors.anda.type.HDFSAndaType",
      "com.ixsadex.connectors.anda.type.WebDavAndaType",
      "com.ixsadex.connectors.anda.type.JavascriptAndaType"
  };

  private static Map<String, AndaType> types;

  private AndaTypes() {
  }

  public static synchronized Map<String, AndaType> getTypes() {
    if (types == null) {
      Map<String, AndaType> m = new LinkedHashMap<String, AndaType>();
      for (String className : TYPE_CLASSES) {
        Class<?> c;
        try {
          c = Class.forName(className);
        } catch (ClassNotFoundException e) {
          LOG.debug("Connector type not on the classpath: {}", className);
          continue;
        }
        try {
          // the types' constructors are protected: this class shares their package
          AndaType type = c.asSubclass(AndaType.class).getDeclaredConstructor().newInstance();
          m.put(type.getCategory(), type);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create connector type " + className, e);
        }
      }
      types = Collections.unmodifiableMap(m);
    }
    return types;
  }

  /** @return the type of this category, or null */
  public static AndaType get(String category) {
    return getTypes().get(category);
  }
}
