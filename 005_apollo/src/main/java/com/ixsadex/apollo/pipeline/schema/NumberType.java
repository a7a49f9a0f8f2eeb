/*
 * Schema type "number", passed to AbstractType, with Double as its value type.
 */
package com.ixsadex.apollo.pipeline.schema;

public class NumberType extends AbstractType<NumberType, Double> {

  protected NumberType() {
    super("number");
  }

  public static NumberType create() {
    return new NumberType();
  }
}
