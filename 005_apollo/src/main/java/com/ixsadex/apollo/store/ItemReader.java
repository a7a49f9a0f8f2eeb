package com.ixsadex.apollo.store;

import java.io.IOException;

/**
 * Turns the bytes stored for an item back into the item.
 */
public interface ItemReader<T> {
  T read(byte[] bytes) throws IOException;
}
