/*
 * Fetches IDs from a file system that this fetcher builds from its own configuration. fsView
 * resolves the FS class and gathers the "fs."-prefixed properties; init builds and opens an FS
 * from that view, and validateConfig checks the same view on a fresh instance. fetch fails for a
 * missing ID, uses the absolute path as the canonical ID, and then either lists a directory, skips
 * an unmodified file, or reads the file with its metadata. shutdown closes the FS if it is open
 * and then shuts it down.
 */
package crawler.fetch.impl.fs;

import crawler.common.ComponentFactory;
import crawler.common.ComponentInitException;
import crawler.common.Content;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;
import crawler.fetch.Fetcher;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches IDs from a file system ({@link FS}): a directory gives its entries as links (on every fetch, so that
 * its children are found again) and is itself discarded; a file gives its bytes and metadata, or, if its
 * last-modified date is the one passed in, is discarded as unmodified without being read. The FS's own properties are this fetcher's properties prefixed with "fs.".
 */
public class FSFetcher implements Fetcher {

  private static final Logger LOG = LoggerFactory.getLogger(FSFetcher.class);

  @Property(title = "File-system class", type = Property.Type.STRING, 
      defaultValue = "crawler.common.filesystem.impl.LocalFS")
  public static final String FS_CLASS_PROP = "fsClass";

  public static final String FS_PREFIX = "fs.";

  /**
   * Set by init; stays null until then, which shutdown allows for.
   */
  private FS fs;

  @Override
  public void init(final CrawlConfig.View config) throws ComponentInitException {
    final CrawlConfig.View<FS> fsView;
    try {
      fsView = fsView(config);
    }
    catch (CrawlConfigException e) {
      throw new ComponentInitException("Invalid file-system class", e);
    }
    // The FS is opened right after it is built, so fetch can use it; a failure to open aborts
    // init.
    this.fs = ComponentFactory.initComponent(fsView);
    try {
      this.fs.open();
    }
    catch (FSException e) {
      throw new ComponentInitException("Failed to open the file system", e);
    }
  }

  @Override
  public void validateConfig(final CrawlConfig.View testConfig) throws CrawlConfigException {
    final CrawlConfig.View<FS> fsView = fsView(testConfig);
    try {
      // Validation runs on an instance made by reflection, which needs a public no-argument
      // constructor; that instance is neither opened nor kept.
      fsView.getKey().getComponentClass().newInstance().validateConfig(fsView);
    }
    catch (InstantiationException | IllegalAccessException e) {
      throw new CrawlConfigException(FS_CLASS_PROP, "Cannot create the file system", e);
    }
  }

  private static CrawlConfig.View<FS> fsView(final CrawlConfig.View<?> config) throws CrawlConfigException {
    final String className = config.getString(FS_CLASS_PROP);
    final Class<? extends FS> c;
    try {
      // A missing class-name property makes Class.forName throw a NullPointerException, reported
      // like an unknown class.
      c = Class.forName(className).asSubclass(FS.class);
    }
    catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
      throw new CrawlConfigException(FS_CLASS_PROP, "Not a file-system class: '" + className + "'", e);
    }
    final Map<String, Object> fsProps = new HashMap<String, Object>();
    // For example, "fs.cifsHost" becomes "cifsHost" in the FS view; properties without the prefix
    // are left out.
    for (final Map.Entry<String, Object> e : config.getKey().getProperties().entrySet())
      if (e.getKey().startsWith(FS_PREFIX))
        fsProps.put(e.getKey().substring(FS_PREFIX.length()), e.getValue());
    // The inner-class view is bound to the same full configuration as the fetcher's own view.
    return config.getFullConfig().new View<FS>(new CrawlConfig.Key<FS>(c, fsProps));
  }

  @Override
  public Content fetch(final String id, final long lastModified, final String signature) throws Exception {
    // A missing ID is an error, not a discarded content.
    if (!this.fs.exists(id))
      throw new FSException("No such file or directory: '" + id + "'");
    // The absolute path is the canonical ID; when it differs from the requested ID, the requested
    // one becomes an alias.
    final String canonicalID = this.fs.getAbsolutePath(id);
    final long lm = this.fs.getLastModified(id);
    final Content content;
    if (this.fs.isDirectory(id)) {
      content = new Content(canonicalID, lm, null);
      for (final String entry : this.fs.getDirectoryListing(id))
        // '#' separates embedded IDs, so such names cannot be crawled
        if (entry.contains("#"))
          LOG.warn("Skipping [ {} ]: its name contains '#'", entry);
        else
          content.addLink(entry);
      content.discard("Directory");
    }
    else if (0L != lastModified && lm == lastModified) {
      content = new Content(canonicalID, lm, null);
      // The old signature is kept, because the bytes are not read and no new signature can be
      // computed.
      content.setSignature(signature);
      content.discard("Unmodified");
    }
    else {
      content = new Content(canonicalID, lm, this.fs.read(id));
      content.setLong("lastModified", lm);
      content.setLong("length", content.getRawContent().length);
      // The signature is taken from the content built from the bytes that were just read.
      content.setString("contentSignature", content.getSignature());
      // Guessed from the file name alone; URLConnection gives null for an unrecognised extension.
      content.setString("mimeType", URLConnection.guessContentTypeFromName(this.fs.getName(id)));
      for (final Map.Entry<String, FS.Metadata> m : this.fs.getMetadata(id).entrySet())
        content.setString(m.getKey(), String.valueOf(m.getValue().getValue()));
    }
    return content;
  }

  @Override
  public void shutdown() {
    if (null != this.fs) {
      try {
        if (this.fs.isOpen())
          this.fs.close();
      }
      catch (FSException e) {
        // A failed close is only logged, so the FS is still shut down.
        LOG.warn("Failed to close the file system", e);
      }
      this.fs.shutdown();
    }
  }
}
