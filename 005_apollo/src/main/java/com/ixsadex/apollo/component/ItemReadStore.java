/*
 * Declares read access to a typed item store: presence checks, single reads that return the item
 * with its stored version, raw byte reads, and listings of whole items or of their ids. Each has a
 * variant that takes map values for a templated path. ItemAndVersion carries the result of a read:
 * either a present item with its version and child flag, or the one shared absent instance whose
 * version is -1.
 */
package com.ixsadex.apollo.component;

import java.util.List;
import java.util.Map;

/**
 * Read access to items stored by id under a path; the map arguments fill the variables of a
 * templated store path.
 */
public interface ItemReadStore<T> {

  boolean hasItem(String id) throws ItemStoreException;

  boolean hasItem(String id, Map<String, Object> uriParams) throws ItemStoreException;

  ItemAndVersion<T> getItem(String id) throws ItemStoreException;

  ItemAndVersion<T> getItem(String id, Map<String, Object> uriParams) throws ItemStoreException;

  ItemAndVersion<byte[]> getItemBytes(String id, Map<String, Object> uriParams) throws ItemStoreException;

  List<T> getItems() throws ItemStoreException;

  List<T> getItems(Map<String, Object> uriParams) throws ItemStoreException;

  List<String> listItems() throws ItemStoreException;

  List<String> listItems(Map<String, Object> uriParams) throws ItemStoreException;

  /**
   * An item, or its absence, with the stored version and whether it has child items.
   */
  final class ItemAndVersion<T> {
    /**
     * The one absent instance, handed out for any T by absent(); a null item is what marks
     * absence, which isPresent, get and or all test for.
     */
    private static final ItemAndVersion<Object> ABSENT = new ItemAndVersion<>(null, false, -1);

    private final T item;
    private final boolean hasChildren;
    private final int version;

    private ItemAndVersion(T item, boolean hasChildren, int version) {
      this.item = item;
      this.hasChildren = hasChildren;
      this.version = version;
    }

    /**
     * Rejects a null item because null is kept for the absent instance; for example of(doc, true,
     * 3) gives isPresent true, hasChildren true and version 3.
     */
    public static <T> ItemAndVersion<T> of(T item, boolean hasChildren, int version) {
      if (item == null) {
        throw new NullPointerException("item");
      }
      return new ItemAndVersion<>(item, hasChildren, version);
    }

    /**
     * Same as the three-argument form with hasChildren set to false.
     */
    public static <T> ItemAndVersion<T> of(T item, int version) {
      return of(item, false, version);
    }

    @SuppressWarnings("unchecked")
    public static <T> ItemAndVersion<T> absent() {
      // The unchecked cast holds because ABSENT stores no T value, only null.
      return (ItemAndVersion<T>) ABSENT;
    }

    public boolean isPresent() {
      return item != null;
    }

    /**
     * Throws rather than returning null; or and orNull are the calls for reads where absence is
     * expected.
     */
    public T get() {
      if (item == null) {
        throw new IllegalStateException("Item is absent");
      }
      return item;
    }

    public T or(T defaultValue) {
      return item != null ? item : defaultValue;
    }

    public T orNull() {
      return item;
    }

    public boolean hasChildren() {
      return hasChildren;
    }

    /** the stored version; -1 when absent */
    public int version() {
      return version;
    }

    @Override
    public String toString() {
      return item == null ? "ItemAndVersion.absent()" : "ItemAndVersion{" + item + ", version=" + version + '}';
    }
  }
}
