/*
 * Schema of a JSON array: the type name is "array", the single items schema applies to every
 * element, and a default is a List.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * An array whose elements all follow the items type.
 */
public class ArrayType extends AbstractType<ArrayType, List<?>> {

  private final AbstractType<?, ?> items;

  protected ArrayType(AbstractType<?, ?> items) {
    super("array");
    this.items = items;
  }

  public static ArrayType create(AbstractType<?, ?> items) {
    return new ArrayType(items);
  }

  /**
   * Gives the same result as create, but accepts only a string items schema.
   */
  public static ArrayType createStringArray(StringType items) {
    return new ArrayType(items);
  }

  @JsonProperty("items")
  public AbstractType<?, ?> getItems() {
    return items;
  }
}
