/*
 * Turns a location string into an input stream by trying three sources in a fixed order: a URL
 * when the string starts with a scheme and parses, then an existing regular file, then a class
 * path resource with any leading slash removed. exists follows the same order but only reports
 * whether the location can be found or opened.
 */
package com.ixsadex.apollo.component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens the resources (term lists, models) that stage configurations name by location: a URL
 * (file:, http:, jar: ...), a file path, or a class path resource.
 */
public class ResourceLoader {

  public boolean exists(String location) {
    // Null or empty locations count as absent here; get makes no such check.
    if (location == null || location.isEmpty()) {
      return false;
    }
    URL url = toUrl(location);
    if (url != null) {
      // Opening and at once closing the stream is the test, so a URL that parses but cannot be
      // read gives false without trying the file or class path.
      try (InputStream is = url.openStream()) {
        return true;
      } catch (IOException e) {
        return false;
      }
    }
    return new File(location).isFile() || getClassLoader().getResource(stripSlash(location)) != null;
  }

  public InputStream get(String location) throws IOException {
    URL url = toUrl(location);
    if (url != null) {
      return url.openStream();
    }
    File file = new File(location);
    if (file.isFile()) {
      return new FileInputStream(file);
    }
    InputStream is = getClassLoader().getResourceAsStream(stripSlash(location));
    if (is == null) {
      throw new FileNotFoundException("Could not find resource " + location);
    }
    return is;
  }

  private URL toUrl(String location) {
    // The scheme needs at least two characters, so a drive path such as C:\x is not taken as a URL
    // and falls through to the file check.
    if (!location.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
      return null;
    }
    try {
      return new URL(location);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  private String stripSlash(String location) {
    // Class loader resource names carry no leading slash, so /models/x.bin is looked up as
    // models/x.bin.
    return location.startsWith("/") ? location.substring(1) : location;
  }

  private ClassLoader getClassLoader() {
    // Prefers the thread's context class loader and falls back to the one that loaded this class
    // when none is set.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    return cl != null ? cl : ResourceLoader.class.getClassLoader();
  }
}
