/*
 * Schema type "integer"; its value type is Long, not Integer, so values fit in 64 bits.
 */
package com.ixsadex.apollo.pipeline.schema;

public class IntegerType extends AbstractType<IntegerType, Long> {

  protected IntegerType() {
    super("integer");
  }

  public static IntegerType create() {
    return new IntegerType();
  }
}
