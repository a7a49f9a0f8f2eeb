package com.ixsadex.connectors.anda.type;

import com.ixsadex.connectors.anda.AndaType;

import crawler.fetch.Fetcher;
import crawler.fetch.impl.script.JavascriptFetcher;

import java.util.HashMap;
import java.util.Map;

public class JavascriptAndaType extends AndaType {
  protected JavascriptAndaType(){
    super("Script", "Javascript Crawler");
  }

  @Override
  public Class<? extends Fetcher> getFetcherClass() {
    return JavascriptFetcher.class;
  }

  @Override
  public String[] getFetcherProperties() {
    return new String[] { "script" };
  }

  @Override
  public Map<String, Object> getGlobalStaticProperties(){
    // The double-brace initializer makes an anonymous HashMap subclass, so each call returns a
    // new, separately mutable map.
    return new HashMap<String,Object>(){{
      put("splitCSV", false);
      put("csvFormat", null);
      put("csvWithHeader", false);
      put("csvDelimeterOverride", null);
      put("csvCommentOverride", null);
      put("csvCharacterSetOverride", null);
      put("splitArchives", false);
      put("enable_security_trimming", false);
    }};
  }

  @Override
  public Map<String, Object> getGlobalOverriddenPropertyDefaults(){
    return new HashMap<String,Object>(){{
      put("restrictToTree", false);
      put("restrictToTreeIgnoredHostPrefixes", new String[]{"www."});
    }};
  }
}
