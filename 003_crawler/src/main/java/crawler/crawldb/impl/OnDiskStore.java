/*
 * Keeps the crawl DB in a MapDB file named after the crawl ID, inside the configured directory.
 * init fixes the file path; open creates the directory if needed and opens the DB, which MapDB
 * also closes on JVM shutdown. Each data method goes through db(), which fails while the DB is
 * absent or closed. The info map is a hash map under a reserved name, left out of getMapNames.
 * close commits and then closes, whereas shutdown only closes.
 */
package crawler.crawldb.impl;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.crawldb.Store;
import crawler.crawldb.StoreException;

import java.io.File;
import java.io.IOError;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

/**
 * A store in a MapDB file per crawl ID (crawl-DB type "on-disk"); {@link #persist()} commits, and changes not
 * persisted are dropped by {@link #shutdown()}.
 */
public class OnDiskStore implements Store {

  @Property(title = "Crawl-database directory", type = Property.Type.STRING, defaultValue = "crawldb")
  public static final String DIRECTORY_PROP = "directory";

  /**
   * Reserved map name for the info map; a crawl map with this name would share storage with the
   * info map.
   */
  private static final String INFO_MAP = "__INFO__";

  /**
   * Set by init, which must run before open, since open derives the directory from it.
   */
  private File file;
  /**
   * Volatile, so the unsynchronized methods see a DB opened or closed by another thread.
   */
  private volatile DB db;

  @Override
  public void init(final CrawlConfig.View config) {
    this.file = new File(config.getString(DIRECTORY_PROP), config.getID() + ".crawldb");
  }

  @Override
  public void validateConfig(final CrawlConfig.View testConfig) throws CrawlConfigException {
    final File dir = new File(testConfig.getString(DIRECTORY_PROP));
    if (dir.exists() && !dir.isDirectory())
      throw new CrawlConfigException(DIRECTORY_PROP, "Not a directory: '" + dir + "'");
  }

  @Override
  public synchronized void open() throws StoreException {
    if (isOpen())
      throw new StoreException("Store is open already: " + this.file);
    // getAbsoluteFile gives a relative name like "c1.crawldb" a parent directory, where
    // getParentFile would otherwise return null.
    final File dir = this.file.getAbsoluteFile().getParentFile();
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new StoreException("Cannot create directory '" + dir + "'");
    try {
      // MapDB reports failures as runtime exceptions or IOError; both are wrapped in a
      // StoreException with the file name.
      this.db = DBMaker.newFileDB(this.file).closeOnJvmShutdown().make();
    }
    catch (RuntimeException | IOError e) {
      throw new StoreException("Cannot open the crawl-database '" + this.file + "'", e);
    }
  }

  @Override
  public boolean isOpen() {
    return null != this.db && !this.db.isClosed();
  }

  private DB db() throws StoreException {
    // Reads the field once, so the check and the return use the same DB even if another thread
    // replaces it meanwhile.
    final DB d = this.db;
    if (null == d || d.isClosed())
      throw new StoreException("Store is not open: " + this.file);
    return d;
  }

  @Override
  public void persist() throws StoreException {
    db().commit();
  }

  @Override
  public synchronized void close() throws StoreException {
    if (isOpen()) {
      // Commits first, so pending writes are made durable before the file is closed.
      this.db.commit();
      this.db.close();
    }
  }

  @Override
  public synchronized void shutdown() {
    if (isOpen())
      this.db.close();
  }

  @Override
  public ConcurrentMap<String, Object> getInfoMap() throws StoreException {
    // Checks existence first, so a new store gives null instead of an empty info map.
    return db().exists(INFO_MAP) ? db().<String, Object>getHashMap(INFO_MAP) : null;
  }

  @Override
  public ConcurrentMap<String, Object> putInfoMap(final Map<String, Object> info) throws StoreException {
    // makeNewMap deletes any earlier info map, so the contents are replaced, not merged.
    final ConcurrentMap<String, Object> m = makeNewMap(INFO_MAP);
    m.putAll(info);
    return m;
  }

  @Override
  public boolean hasMap(final String name) throws StoreException {
    return db().exists(name);
  }

  @Override
  public <K, V> ConcurrentMap<K, V> getMap(final String name) throws StoreException {
    return db().getHashMap(name);
  }

  @Override
  public synchronized <K, V> ConcurrentMap<K, V> makeNewMap(final String name) throws StoreException {
    if (db().exists(name))
      db().delete(name);
    // Values are stored with Java serialization, which is why store values must be serializable.
    return db().createHashMap(name).valueSerializer(Serializer.JAVA).make();
  }

  @Override
  public Collection<String> getMapNames() throws StoreException {
    final Collection<String> names = new ArrayList<String>(db().getAll().keySet());
    // Hides the reserved info-map name from the listed names.
    names.remove(INFO_MAP);
    return names;
  }

  @Override
  public void removeMap(final String name) throws StoreException {
    db().delete(name);
  }

  @Override
  public String toString() {
    return "OnDiskStore[file=" + this.file + ", open=" + isOpen() + "]";
  }
}
