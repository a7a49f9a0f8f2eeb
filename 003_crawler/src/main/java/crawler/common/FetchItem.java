/*
 * Stages the results of one fetch apart from the CrawlItem. The constructor copies the item's
 * fetched date, last-modified date, signatures and emitted date, so an unchanged fetch keeps the
 * previous values. The fetcher then sets the fetched ID, links, content and discard state here,
 * while errors go straight to the item. merge writes the staged values back; links and fetched
 * state before merge stay on this object only.
 */
package crawler.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One fetch of a {@link CrawlItem}: holds the fetch results until {@link #merge()} folds them into the item.
 * Errors are recorded on the item at once, so its error count includes this fetch.
 */
public class FetchItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private final CrawlItem crawlItem;
  private String fetchedID;
  /**
   * Not copied from the item, so each fetch starts unfetched.
   */
  private boolean fetched;
  private long fetchedDate;
  private long lastModified;
  private String contentSignature;
  private Long signature;
  private long emittedDate;
  private Set<String> links;
  private boolean discarded;
  private String discardMessage;
  /**
   * Transient, like the item's content, so it is never serialized.
   */
  private transient Content content;

  public FetchItem(final CrawlItem crawlItem) {
    this.crawlItem = crawlItem;
    this.fetchedDate = crawlItem.getFetchedDate();
    this.lastModified = crawlItem.getLastModified();
    this.contentSignature = crawlItem.getContentSignature();
    this.signature = crawlItem.getSignature();
    this.emittedDate = crawlItem.getEmittedDate();
  }

  public CrawlItem getCrawlItem() {
    return this.crawlItem;
  }

  public String getID() {
    return this.crawlItem.getID();
  }

  /** @return the ID the fetcher returned, or the item's ID if it has not been fetched successfully */
  public String getFetchedID() {
    // Null until the fetcher reports an ID, so callers always get a usable ID.
    return null == this.fetchedID ? this.crawlItem.getID() : this.fetchedID;
  }

  public void setFetchedID(final String fetchedID) {
    this.fetchedID = fetchedID;
  }

  public boolean isAlias() {
    // An alias means the fetcher returned another ID; for item "a" fetched as "b" this is true,
    // and for a null fetchedID or "a" it is false.
    return null != this.fetchedID && !this.fetchedID.equals(this.crawlItem.getID());
  }

  public String getParentID() {
    return this.crawlItem.getParentID();
  }

  public int getDepth() {
    return this.crawlItem.getDepth();
  }

  public long getBatchID() {
    return this.crawlItem.getBatchID();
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

  public Long getSignature() {
    return this.signature;
  }

  public void setSignature(final Long signature) {
    this.signature = signature;
  }

  public boolean isEmitted() {
    return 0L != this.emittedDate;
  }

  public void setEmittedDate(final long emittedDate) {
    this.emittedDate = emittedDate;
  }

  public boolean hasLinks() {
    return null != this.links && !this.links.isEmpty();
  }

  public Set<String> getLinks() {
    return null == this.links ? Collections.<String>emptySet() : this.links;
  }

  public void setLinks(final Set<String> links) {
    this.links = links;
  }

  public Content getContent() {
    return this.content;
  }

  public void setContent(final Content content) {
    this.content = content;
  }

  public boolean isError() {
    return this.crawlItem.isError();
  }

  public CrawlItemException getError() {
    return this.crawlItem.getError();
  }

  public void setError(final CrawlItemException error) {
    this.crawlItem.setError(error);
  }

  public void clearError() {
    this.crawlItem.clearError();
  }

  public boolean isDiscarded() {
    return this.discarded;
  }

  public String getDiscardMessage() {
    return this.discardMessage;
  }

  public void discard(final String message, final AtomicLong counter) {
    // The counter rises only on the first discard, so discarding twice counts once, though the
    // second message replaces the first.
    if (!this.discarded)
      counter.incrementAndGet();
    this.discarded = true;
    this.discardMessage = message;
  }

  public Set<String> getEmbeddedIDs() {
    return this.crawlItem.getEmbeddedIDs();
  }

  public Set<String> getDiscardedEmbeddedIDs() {
    return this.crawlItem.getDiscardedEmbeddedIDs();
  }

  public Map<String, Integer> getIntegerEmbeddedIDs() {
    return this.crawlItem.getIntegerEmbeddedIDs();
  }

  /**
   * Folds the fetch results into the crawl item: its ID becomes the fetched ID and its original ID the old one.
   */
  public void merge() {
    final CrawlItem ci = this.crawlItem;
    // origID must be taken before the ID is overwritten; for "a" fetched as "b" the item ends with
    // origID "a" and ID "b", and without an alias both are "a".
    ci.setOrigID(ci.getID());
    ci.setID(getFetchedID());
    ci.setFetched(this.fetched);
    ci.setFetchedDate(this.fetchedDate);
    ci.setLastModified(this.lastModified);
    ci.setContentSignature(this.contentSignature);
    ci.setSignature(this.signature);
    ci.setEmittedDate(this.emittedDate);
    // Copied even when false, so a discard from an earlier fetch does not survive this merge.
    ci.setDiscarded(this.discarded, this.discardMessage);
    // A null content also replaces whatever content the item held.
    ci.setContent(this.content);
  }

  @Override
  public String toString() {
    // The fetched ID appears only for an alias, followed by the crawl item's own rendering.
    return "FetchItem[" + (isAlias() ? "fetchedID=" + this.fetchedID + ", " : "") + this.crawlItem + 
        (this.discarded ? ", discarded='" + this.discardMessage + "'" : "") + "]";
  }
}
