package crawler.common;

/**
 * An item whose content was split into embedded items.
 */
public interface EmbeddedContentContainer {

  /** @return the ID the container had as a candidate */
  String getContainerOrigID();

  /** @return the ID the container was fetched as */
  String getContainerFetchedID();
}
