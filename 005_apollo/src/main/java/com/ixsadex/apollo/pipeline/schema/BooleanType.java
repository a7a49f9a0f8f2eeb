/*
 * Schema type "boolean", passed to AbstractType, with Boolean as its value type.
 */
package com.ixsadex.apollo.pipeline.schema;

public class BooleanType extends AbstractType<BooleanType, Boolean> {

  protected BooleanType() {
    super("boolean");
  }

  public static BooleanType create() {
    return new BooleanType();
  }
}
