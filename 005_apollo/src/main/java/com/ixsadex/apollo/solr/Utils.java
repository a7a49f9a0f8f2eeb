package com.ixsadex.apollo.solr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * File helpers for config set uploads.
 */
public class Utils {

  private Utils() {
  }

  /**
   * Creates a new empty temp file, or a new empty temp directory when dir is true.
   */
  public static File createTempFile(boolean dir) throws IOException {
    File f = File.createTempFile("apollo-solr-", dir ? "" : ".tmp");
    if (dir) {
      if (!f.delete() || !f.mkdir()) {
        throw new IOException("Could not create temp directory " + f);
      }
    }
    return f;
  }

  /**
   * Extracts a zip file into a directory; entries that would land outside it are refused.
   */
  public static void extract(File zipFile, File destDir) throws IOException {
    String root = destDir.getCanonicalPath() + File.separator;
    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        File target = new File(destDir, entry.getName());
        if (!target.getCanonicalPath().startsWith(root)) {
          throw new IOException("Zip entry outside of target directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
        } else {
          target.getParentFile().mkdirs();
          try (OutputStream os = new FileOutputStream(target)) {
            IOUtils.copy((InputStream) zis, os);
          }
        }
      }
    }
  }
}
