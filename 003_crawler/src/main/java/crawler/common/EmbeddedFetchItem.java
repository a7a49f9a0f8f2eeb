package crawler.common;

/**
 * An embedded item split out of a fetched container, ready for dedupe, parse and emit.
 */
public class EmbeddedFetchItem {

  private final CrawlItem crawlItem;

  public EmbeddedFetchItem(final CrawlItem container, final EmbeddedContent content, final long fetchedDate) {
    this.crawlItem = new CrawlItem(content.getID(), container.getID());
    this.crawlItem.setDepth(container.getDepth());
    this.crawlItem.setFetched(true);
    this.crawlItem.setFetchedDate(fetchedDate);
    this.crawlItem.setLastModified(content.getLastModified());
    this.crawlItem.setContentSignature(content.getSignature());
    this.crawlItem.setContent(content);
    content.setString("parent", container.getID());
    content.setLong("fetchedDate", fetchedDate);
  }

  public String getID() {
    return this.crawlItem.getID();
  }

  public CrawlItem getCrawlItem() {
    return this.crawlItem;
  }

  public Content getContent() {
    return this.crawlItem.getContent();
  }

  public boolean isError() {
    return this.crawlItem.isError();
  }

  /** @return whether there is raw content to compute a dedupe signature from */
  public boolean isDedupeable() {
    return this.crawlItem.hasContent() && this.crawlItem.getContent().hasRawContent();
  }

  public void setSignature(final Long signature) {
    this.crawlItem.setSignature(signature);
  }
}
