package com.ixsadex.connectors.anda.type;

import com.ixsadex.connectors.anda.AndaType;

import crawler.common.config.PropertyException;
import crawler.common.config.PropertyUtil;
import crawler.common.filesystem.FS;
import crawler.fetch.Fetcher;
import crawler.fetch.impl.fs.FSFetcher;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connector type that crawls a file system ({@link FS}) through the {@link FSFetcher}: the FS class is fixed by
 * the type, and the FS's own properties are the fetcher's "fs."-prefixed properties (data-source keys "f.fs.").
 */
public abstract class FSAndaType extends AndaType {

  protected FSAndaType(String category, String description) {
    super(category, description);
  }

  public abstract Class<? extends FS> getFSClass();

  @Override
  public Class<? extends Fetcher> getFetcherClass() {
    return FSFetcher.class;
  }

  @Override
  public String[] getFetcherProperties() {
    return fsPropertyDefaults().keySet().toArray(new String[0]);
  }

  @Override
  public Map<String, Object> getFetcherOverriddenPropertyDefaults() {
    return fsPropertyDefaults();
  }

  @Override
  public Map<String, Object> getFetcherStaticProperties() {
    return Collections.<String, Object>singletonMap(FSFetcher.FS_CLASS_PROP, getFSClass().getName());
  }

  /** The FS properties, "fs."-prefixed, with their defaults (null: none). */
  private Map<String, Object> fsPropertyDefaults() {
    Map<String, Object> defaults;
    try {
      defaults = PropertyUtil.getAllPropertyDefaults(getFSClass());
    } catch (PropertyException e) {
      throw new RuntimeException("Failed to retrieve the file-system properties", e);
    }
    Map<String, Object> prefixed = new LinkedHashMap<String, Object>();
    for (String p : PropertyUtil.getAllProperties(getFSClass()).keySet()) {
      prefixed.put(FSFetcher.FS_PREFIX + p, defaults.get(p));
    }
    return prefixed;
  }
}
