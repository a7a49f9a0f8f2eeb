package crawler.common.filesystem;

import crawler.common.Component;

import java.util.Map;

/**
 * A readable file system; paths are absolute IDs as {@link #getAbsolutePath(String)} and
 * {@link #getDirectoryListing(String)} return them.
 */
public interface FS extends Component<FS> {

  void open() throws FSException;

  void close() throws FSException;

  boolean isOpen();

  String getScheme();

  String getFileSeparator();

  boolean exists(String path) throws FSException;

  String getAbsolutePath(String path) throws FSException;

  long getLastModified(String path) throws FSException;

  int getLength(String path) throws FSException;

  Map<String, Metadata> getMetadata(String path) throws FSException;

  String getName(String path) throws FSException;

  String getParent(String path) throws FSException;

  boolean isDirectory(String path) throws FSException;

  /** @return the absolute paths of the directory's entries */
  String[] getDirectoryListing(String directoryPath) throws FSException;

  byte[] read(String path) throws FSException;

  /** Reads the file's first bytes.length bytes into bytes. */
  void read(String path, byte[] bytes) throws FSException;


  /**
   * A typed metadata value of a file.
   */
  class Metadata<T> {
    private final T value;
    private final Class<T> type;

    public Metadata(final T value, final Class<T> type) {
      this.value = value;
      this.type = type;
    }

    public T getValue() {
      return this.value;
    }

    public Class<T> getType() {
      return this.type;
    }

    @Override
    public String toString() {
      return String.valueOf(this.value);
    }
  }
}
