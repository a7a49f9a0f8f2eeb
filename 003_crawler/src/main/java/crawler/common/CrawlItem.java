/*
 * Holds the state of one ID that outlives a single fetch: its identity and place in the crawl, the
 * results of its last fetch and emit, its error streak, and the IDs split out of its content. A
 * FetchItem copies the dates and signatures out, and its merge writes them back together with the
 * fetched ID, fetch flag, discard state and content. reset then clears the per-cycle flags before
 * the next cycle, keeping dates, signatures, errors and embedded IDs. The content is transient, so
 * it is never serialized and is null after deserialization.
 */
package crawler.common;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The crawl state of one ID, as kept in the crawl DB between fetches and crawl cycles.
 */
public class CrawlItem implements Serializable, EmbeddedContentContainer {

  private static final long serialVersionUID = 1L;

  /**
   * Not final: FetchItem.merge replaces it with the fetched ID and moves the previous value into
   * origID.
   */
  private String id;
  private String origID;
  private final String parentID;
  /**
   * -1 until a batch is assigned.
   */
  private long batchID = -1L;
  private int depth;
  /**
   * True on construction; reset sets it to false so an item must be linked again in each cycle.
   */
  private boolean linked = true;

  private boolean fetched;
  private long fetchedDate;
  private long lastModified;
  private String contentSignature;
  /**
   * Null means no dedupe signature; a boxed Long keeps that apart from a real signature of 0.
   */
  private Long signature;
  /**
   * 0 means not emitted; isEmitted and markAsFailedEmit both rely on that value.
   */
  private long emittedDate;

  private CrawlItemException error;
  /**
   * Counts setError calls since the last clearError.
   */
  private int errorCount;

  private boolean discarded;
  private String discardMessage;

  private transient Content content;

  private Set<String> embeddedIDs;
  private Set<String> discardedEmbeddedIDs;
  private Map<String, Integer> integerEmbeddedIDs;

  public CrawlItem(final String id, final String parentID) {
    this.id = id;
    this.parentID = parentID;
  }

  public String getID() {
    return this.id;
  }

  public void setID(final String id) {
    this.id = id;
  }

  public String getOrigID() {
    return this.origID;
  }

  public void setOrigID(final String origID) {
    this.origID = origID;
  }

  public String getParentID() {
    return this.parentID;
  }

  public long getBatchID() {
    return this.batchID;
  }

  public void setBatchID(final long batchID) {
    this.batchID = batchID;
  }

  public int getDepth() {
    return this.depth;
  }

  public void setDepth(final int depth) {
    this.depth = depth;
  }

  public boolean isLinked() {
    return this.linked;
  }

  public void link() {
    this.linked = true;
  }

  public void unlink() {
    this.linked = false;
  }

  public boolean isFetched() {
    return this.fetched;
  }

  public void setFetched(final boolean fetched) {
    this.fetched = fetched;
  }

  public long getFetchedDate() {
    return this.fetchedDate;
  }

  public void setFetchedDate(final long fetchedDate) {
    this.fetchedDate = fetchedDate;
  }

  public long getLastModified() {
    return this.lastModified;
  }

  public void setLastModified(final long lastModified) {
    this.lastModified = lastModified;
  }

  public String getContentSignature() {
    return this.contentSignature;
  }

  public void setContentSignature(final String contentSignature) {
    this.contentSignature = contentSignature;
  }

  /** @return whether the item has a dedupe signature */
  public boolean hasSignature() {
    return null != this.signature;
  }

  public Long getSignature() {
    return this.signature;
  }

  public void setSignature(final Long signature) {
    this.signature = signature;
  }

  public long getEmittedDate() {
    return this.emittedDate;
  }

  public void setEmittedDate(final long emittedDate) {
    this.emittedDate = emittedDate;
  }

  public boolean isEmitted() {
    return 0L != this.emittedDate;
  }

  public boolean isError() {
    return null != this.error;
  }

  public CrawlItemException getError() {
    return this.error;
  }

  /** Records an error; consecutive errors are counted until {@link #clearError()}. */
  public void setError(final CrawlItemException error) {
    this.error = error;
    // Each call counts, even with the same error; three failed fetches in a row leave errorCount
    // at 3 until clearError.
    this.errorCount++;
  }

  public void clearError() {
    this.error = null;
    this.errorCount = 0;
  }

  public int getErrorCount() {
    return this.errorCount;
  }

  /** The item has not reached the emitters' targets in its current form. */
  public void markAsFailedEmit() {
    // Zeroing the date is what makes isEmitted return false.
    this.emittedDate = 0L;
  }

  public boolean isDiscarded() {
    return this.discarded;
  }

  public String getDiscardMessage() {
    return this.discardMessage;
  }

  /**
   * Package-private; FetchItem.merge sets both values together.
   */
  void setDiscarded(final boolean discarded, final String discardMessage) {
    this.discarded = discarded;
    this.discardMessage = discardMessage;
  }

  public boolean hasContent() {
    return null != this.content;
  }

  public Content getContent() {
    return this.content;
  }

  void setContent(final Content content) {
    this.content = content;
  }

  public void nullifyContent() {
    this.content = null;
  }

  /**
   * Prepares the item for the next crawl cycle: not yet fetched, not discarded, not yet linked to in that cycle;
   * errors, dates, signatures and embedded IDs stay.
   */
  public void reset() {
    this.fetched = false;
    this.discarded = false;
    this.discardMessage = null;
    this.content = null;
    // Clearing origID makes getContainerOrigID fall back to the current ID until the next merge.
    this.origID = null;
    unlink();
  }

  public boolean hasEmbeddedIDs() {
    return null != this.embeddedIDs && !this.embeddedIDs.isEmpty();
  }

  public Set<String> getEmbeddedIDs() {
    return this.embeddedIDs;
  }

  public void setEmbeddedIDs(final Set<String> embeddedIDs) {
    this.embeddedIDs = embeddedIDs;
  }

  public boolean hasDiscardedEmbeddedIDs() {
    return null != this.discardedEmbeddedIDs && !this.discardedEmbeddedIDs.isEmpty();
  }

  public Set<String> getDiscardedEmbeddedIDs() {
    return this.discardedEmbeddedIDs;
  }

  public void setDiscardedEmbeddedIDs(final Set<String> discardedEmbeddedIDs) {
    this.discardedEmbeddedIDs = discardedEmbeddedIDs;
  }

  /** @return integer-numbered embedded IDs: their parent ID to the highest number used */
  public boolean hasIntegerEmbeddedIDs() {
    return null != this.integerEmbeddedIDs && !this.integerEmbeddedIDs.isEmpty();
  }

  public Map<String, Integer> getIntegerEmbeddedIDs() {
    return this.integerEmbeddedIDs;
  }

  public void setIntegerEmbeddedIDs(final Map<String, Integer> integerEmbeddedIDs) {
    this.integerEmbeddedIDs = integerEmbeddedIDs;
  }

  @Override
  public String getContainerOrigID() {
    // Before any merge, or after reset, origID is null and the current ID stands in as the
    // candidate ID.
    return null == this.origID ? this.id : this.origID;
  }

  @Override
  public String getContainerFetchedID() {
    return this.id;
  }

  @Override
  public String toString() {
    // origID is shown only when it differs from id; when there is an error, its count, the error
    // and its cause are appended.
    return "CrawlItem[id=" + this.id + (null == this.origID || this.origID.equals(this.id) ? "" : ", origID=" + 
        this.origID) + ", parent=" + this.parentID + ", depth=" + this.depth + ", batch=" + this.batchID + 
        ", lastModified=" + this.lastModified + ", emitted=" + this.emittedDate + 
        (this.discarded ? ", discarded='" + this.discardMessage + "'" : "") + 
        (null == this.error ? "" : ", errors=" + this.errorCount + ", error=" + this.error + 
        (null == this.error.getCause() ? "" : " <- " + this.error.getCause())) + "]";
  }
}
