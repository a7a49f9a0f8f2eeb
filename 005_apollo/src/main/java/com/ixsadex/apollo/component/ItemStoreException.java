package com.ixsadex.apollo.component;

/**
 * A failure of an item store (unchecked).
 */
public class ItemStoreException extends RuntimeException {

  public ItemStoreException(String message, Throwable cause) {
    super(message, cause);
  }

  /** the item could not be read back from its stored bytes */
  public static class ItemDeserializationException extends ItemStoreException {
    public ItemDeserializationException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /** the item could not be turned into bytes */
  public static class ItemSerializationException extends ItemStoreException {
    public ItemSerializationException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /** the store (ZooKeeper) failed */
  public static class ItemStorageException extends ItemStoreException {
    public ItemStorageException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /** the item exists already, or its stored version is not the one given */
  public static class ItemVersionException extends ItemStoreException {
    public ItemVersionException(String message) {
      super(message, null);
    }

    public ItemVersionException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
