package crawler.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a fetcher returns for one ID: the canonical ID, last-modified date, raw bytes, fields (multi-valued),
 * outgoing links, any embedded content, and whether the item is discarded (e.g. unmodified) and why.
 */
public class Content {

  private final String id;
  private final long lastModified;
  private byte[] rawContent;
  private String signature;
  private final Map<String, List<Object>> fields = new LinkedHashMap<String, List<Object>>();
  private Set<String> links;
  private boolean discarded;
  private String discardMessage;
  private EmbeddedContent[] embeddedContent;

  /**
   * @param rawContent may be null; the content signature is a digest of it
   */
  public Content(final String id, final long lastModified, final byte[] rawContent) {
    this.id = id;
    this.lastModified = lastModified;
    this.rawContent = rawContent;
    this.signature = null == rawContent ? null : digest(rawContent);
  }

  public String getID() {
    return this.id;
  }

  public long getLastModified() {
    return this.lastModified;
  }

  /** @return the content signature (a digest of the raw content, or what the fetcher set) */
  public String getSignature() {
    return this.signature;
  }

  public void setSignature(final String signature) {
    this.signature = signature;
  }

  public boolean hasRawContent() {
    return null != this.rawContent;
  }

  public byte[] getRawContent() {
    return this.rawContent;
  }

  protected void setRawContent(final byte[] rawContent) {
    this.rawContent = rawContent;
    this.signature = null == rawContent ? null : digest(rawContent);
  }

  public void nullifyRawContent() {
    this.rawContent = null;
  }

  public void discard(final String message) {
    this.discarded = true;
    this.discardMessage = message;
  }

  public boolean isDiscarded() {
    return this.discarded;
  }

  public String getDiscardMessage() {
    return this.discardMessage;
  }

  public void addLink(final String link) {
    if (null == this.links)
      this.links = new LinkedHashSet<String>();
    this.links.add(link);
  }

  public boolean hasLinks() {
    return null != this.links && !this.links.isEmpty();
  }

  public Set<String> getLinks() {
    return null == this.links ? Collections.<String>emptySet() : this.links;
  }

  /** Sets a single-valued field; a null value removes the field. */
  public void setString(final String field, final String value) {
    setField(field, value);
  }

  public void setLong(final String field, final long value) {
    setField(field, value);
  }

  private void setField(final String field, final Object value) {
    if (null == value)
      this.fields.remove(field);
    else {
      final List<Object> l = new ArrayList<Object>(1);
      l.add(value);
      this.fields.put(field, l);
    }
  }

  public void addFieldValue(final String field, final Object value) {
    List<Object> l = this.fields.get(field);
    if (null == l)
      this.fields.put(field, l = new ArrayList<Object>(1));
    l.add(value);
  }

  public Map<String, List<Object>> getFields() {
    return Collections.unmodifiableMap(this.fields);
  }

  /** @return the first value of a field, or null */
  public Object getFieldValue(final String field) {
    final List<Object> l = this.fields.get(field);
    return null == l || l.isEmpty() ? null : l.get(0);
  }

  public boolean hasEmbeddedContent() {
    return null != this.embeddedContent && this.embeddedContent.length > 0;
  }

  public EmbeddedContent[] getEmbeddedContent() {
    return this.embeddedContent;
  }

  public void setEmbeddedContent(final EmbeddedContent[] embeddedContent) {
    this.embeddedContent = embeddedContent;
  }

  /**
   * Checks the content before it goes on to be emitted.
   */
  public void validate() {
    if (null == this.id || this.id.isEmpty())
      throw new IllegalStateException("Content without an ID");
    for (final String field : this.fields.keySet())
      if (null == field || field.isEmpty())
        throw new IllegalStateException("Content '" + this.id + "' has a field without a name");
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[id=" + this.id + ", lastModified=" + this.lastModified + ", raw=" + 
        (null == this.rawContent ? "null" : this.rawContent.length + " bytes") + ", fields=" + this.fields.keySet() + 
        (this.discarded ? ", discarded='" + this.discardMessage + "'" : "") + "]";
  }

  static String digest(final byte[] bytes) {
    try {
      final byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
      final StringBuilder sb = new StringBuilder(32);
      for (final byte b : d)
        sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return a 64-bit signature of a string (the first 8 bytes of its MD5 digest)
   */
  public static long longSignature(final String s) {
    try {
      final byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
      long l = 0;
      for (int i = 0; i < 8; i++)
        l = (l << 8) | (d[i] & 0xff);
      return l;
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
