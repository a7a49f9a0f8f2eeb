/*
 * Implements FS over java.io.File and java.nio.file for paths on this machine. Every path goes
 * through toFile, which strips a "file:" prefix and an optional authority, makes the path absolute
 * and normalizes it; results come back as IDs made of "file:" plus that path. The only state is an
 * open flag: open may not be called twice in a row, and most queries throw FSException unless the
 * file system is open. The init and config-validation hooks do nothing.
 */
package crawler.common.filesystem.impl;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;
import crawler.common.filesystem.FSUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The local (or server-mounted) file system. Paths may be plain ("/data/a.txt") or "file:" URIs
 * ("file:/data/a.txt", "file:///data/a.txt"); absolute paths are given as "file:" + the normalized absolute path.
 */
public class LocalFS implements FS {

  private static final String SCHEME = "file";

  /**
   * Volatile so isOpen sees the latest value from any thread; open and close are synchronized so
   * the check and the set in open happen as one step.
   */
  private volatile boolean opened;

  public LocalFS() {}

  @Override
  public void init(final CrawlConfig.View config) {}

  @Override
  public void validateConfig(final CrawlConfig.View testConfig) throws CrawlConfigException {}

  @Override
  public void shutdown() {
    // Only clears the flag, like close.
    this.opened = false;
  }

  @Override
  public synchronized void open() throws FSException {
    // A second open without a close throws "LocalFS is already open"; close has no check, so
    // closing twice is allowed.
    FSUtils.checkOpen(this, false);
    this.opened = true;
  }

  @Override
  public synchronized void close() {
    this.opened = false;
  }

  @Override
  public boolean isOpen() {
    return this.opened;
  }

  @Override
  public String getScheme() {
    return SCHEME;
  }

  @Override
  public String getFileSeparator() {
    return File.separator;
  }

  private static File toFile(final String path) {
    String p = path;
    // The scheme test ignores case, so "FILE:/x" is stripped too.
    if (p.regionMatches(true, 0, SCHEME + ":", 0, SCHEME.length() + 1)) {
      p = p.substring(SCHEME.length() + 1);
      if (p.startsWith("//"))
        p = p.substring(p.indexOf('/', 2) < 0 ? p.length() : p.indexOf('/', 2));
    }
    // Relative and empty paths resolve against the working directory; normalize removes "." and
    // ".." segments, e.g. "/data/x/../a.txt" becomes "/data/a.txt".
    return new File(p).getAbsoluteFile().toPath().normalize().toFile();
  }

  private static String toID(final File f) {
    // Uses the platform's path form, e.g. "file:/data/a.txt" on Unix; because toFile strips this
    // prefix again, an ID can be passed back into any method.
    return SCHEME + ":" + f.getPath();
  }

  @Override
  public boolean exists(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    return toFile(path).exists();
  }

  @Override
  public String getAbsolutePath(final String path) {
    // Pure path computation, so unlike the queries it works while closed.
    return toID(toFile(path));
  }

  @Override
  public long getLastModified(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    // File.lastModified gives 0 for a missing file, not an error.
    return toFile(path).lastModified();
  }

  @Override
  public int getLength(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    // Lengths above Integer.MAX_VALUE are capped at it; a missing file gives 0.
    return (int) Math.min(Integer.MAX_VALUE, toFile(path).length());
  }

  @Override
  public Map<String, Metadata> getMetadata(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    final Map<String, Metadata> metadata = new HashMap<String, Metadata>();
    try {
      final PosixFileAttributes a = Files.readAttributes(toFile(path).toPath(), PosixFileAttributes.class);
      // Only owner and group are reported; a missing file raises IOException, wrapped below as
      // FSException.
      metadata.put("owner", new Metadata<String>(a.owner().getName(), String.class));
      metadata.put("group", new Metadata<String>(a.group().getName(), String.class));
    }
    catch (UnsupportedOperationException e) {
      // no POSIX attributes on this file system
    }
    catch (IOException e) {
      throw new FSException("Failed to get metadata for '" + path + "'", e);
    }
    return metadata;
  }

  @Override
  public String getName(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    return toFile(path).getName();
  }

  @Override
  public String getParent(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    final File parent = toFile(path).getParentFile();
    // A root path has no parent, so "/" gives null.
    return null == parent ? null : toID(parent);
  }

  @Override
  public boolean isDirectory(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    return toFile(path).isDirectory();
  }

  @Override
  public String[] getDirectoryListing(final String directoryPath) throws FSException {
    FSUtils.checkOpen(this, true);
    final File dir = toFile(directoryPath);
    final File[] files = dir.listFiles();
    // listFiles returns null for a missing path, a non-directory or an I/O error, all reported the
    // same way.
    if (null == files)
      throw new FSException("Path '" + directoryPath + "' is not a readable directory");
    final String[] listing = new String[files.length];
    for (int i = 0; i < files.length; i++)
      listing[i] = toID(files[i]);
    // Sorted so listings come in a fixed lexicographic order whatever order the operating system
    // returns.
    Arrays.sort(listing);
    return listing;
  }

  @Override
  public byte[] read(final String path) throws FSException {
    FSUtils.checkOpen(this, true);
    try {
      return Files.readAllBytes(toFile(path).toPath());
    }
    catch (IOException e) {
      throw new FSException("Failed to read '" + path + "'", e);
    }
  }

  @Override
  public void read(final String path, final byte[] bytes) throws FSException {
    FSUtils.checkOpen(this, true);
    try (InputStream in = Files.newInputStream(toFile(path).toPath())) {
      int offset = 0;
      // Loops because one read may return fewer bytes than asked; it stops at end of file, so with
      // a 10-byte buffer and a 4-byte file, bytes 4 to 9 keep their old values.
      for (int n; offset < bytes.length && -1 != (n = in.read(bytes, offset, bytes.length - offset)); )
        offset += n;
    }
    catch (IOException e) {
      throw new FSException("Failed to read '" + path + "'", e);
    }
  }
}
