package crawler.common;

/**
 * The crawl-DB format version, recorded in the crawl DB's info map.
 */
public final class Version {

  public static final Version CURRENT = new Version(1, 0);

  private final int major;
  private final int minor;

  private Version(final int major, final int minor) {
    this.major = major;
    this.minor = minor;
  }

  public int getMajorVersion() {
    return this.major;
  }

  public int getMinorVersion() {
    return this.minor;
  }
}
