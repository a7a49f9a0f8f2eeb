package crawler.common.filesystem;

/**
 * Helpers for {@link FS} implementations.
 */
public final class FSUtils {

  private FSUtils() {}

  /**
   * @throws FSException if the file system is not open (expectOpen) or is open already (!expectOpen)
   */
  public static void checkOpen(final FS fs, final boolean expectOpen) throws FSException {
    if (fs.isOpen() != expectOpen)
      throw new FSException(fs.getClass().getSimpleName() + (expectOpen ? " is not open" : " is already open"));
  }
}
