package crawler.common;

/**
 * Content that a script fills in: its raw bytes and links can be set after creation.
 */
public class MutableContent extends Content {

  public MutableContent(final String id, final long lastModified) {
    super(id, lastModified, null);
  }

  /**
   * @param mimeType the value of the "mimeType" field, e.g. "Container"
   */
  public MutableContent(final String id, final long lastModified, final String mimeType) {
    this(id, lastModified);
    setString("mimeType", mimeType);
  }

  @Override
  public void setRawContent(final byte[] rawContent) {
    super.setRawContent(rawContent);
  }
}
