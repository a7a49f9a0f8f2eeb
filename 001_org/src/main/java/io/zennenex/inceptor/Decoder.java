/*
 * Exposes one native method, implemented outside Java, that takes bytes and returns a boolean.
 */
package io.zennenex.inceptor;

public class Decoder {
  public native boolean decode(byte[] data);
}
