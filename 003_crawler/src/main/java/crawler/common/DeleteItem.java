/*
 * Tracks the deletion of one crawl item from the emitters' targets. The ID always comes from the
 * wrapped CrawlItem, and the deleted flag and the error are set independently.
 */
package crawler.common;

import java.io.Serializable;

/**
 * An item to be deleted from the emitters' targets.
 */
public class DeleteItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private final CrawlItem crawlItem;
  private boolean deleted;
  private DeleteItemException deleteError;

  public DeleteItem(final CrawlItem crawlItem) {
    this.crawlItem = crawlItem;
  }

  public String getID() {
    return this.crawlItem.getID();
  }

  public CrawlItem getCrawlItem() {
    return this.crawlItem;
  }

  public boolean isDeleted() {
    return this.deleted;
  }

  public void markAsDeleted() {
    // Leaves any earlier deleteError in place.
    this.deleted = true;
  }

  public DeleteItemException getDeleteError() {
    return this.deleteError;
  }

  public void setDeleteError(final DeleteItemException deleteError) {
    this.deleteError = deleteError;
  }

  @Override
  public String toString() {
    return "DeleteItem[id=" + getID() + ", deleted=" + this.deleted + 
        (null == this.deleteError ? "" : ", error=" + this.deleteError) + "]";
  }
}
