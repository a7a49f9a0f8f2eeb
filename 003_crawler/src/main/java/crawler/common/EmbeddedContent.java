package crawler.common;

/**
 * Content found inside another item's content (a CSV row, an archive entry, a script's array element); its ID is
 * the container's ID, {@link #SEP_CHAR} and a name or number.
 */
public class EmbeddedContent extends Content {

  public static final String SEP_CHAR = "#";

  public EmbeddedContent(final String id, final byte[] rawContent) {
    this(id, 0L, rawContent);
  }

  public EmbeddedContent(final String id, final long lastModified, final byte[] rawContent) {
    super(id, lastModified, rawContent);
  }
}
