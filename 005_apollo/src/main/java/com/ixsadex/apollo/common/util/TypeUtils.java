package com.ixsadex.apollo.common.util;

import com.google.common.base.Optional;
import com.ixsadex.apollo.pipeline.AbstractStage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small type conversions.
 */
public final class TypeUtils {

  private TypeUtils() {
  }

  /** The value as an AbstractStage when it is one, else absent. */
  public static Optional<AbstractStage> castable(Optional<?> value) {
    if (value != null && value.isPresent() && value.get() instanceof AbstractStage) {
      return Optional.of((AbstractStage) value.get());
    }
    return Optional.absent();
  }

  /** The non-null elements as strings. */
  public static Collection<String> toStringCollection(List<?> list) {
    List<String> result = new ArrayList<String>();
    if (list != null) {
      for (Object o : list) {
        if (o != null) {
          result.add(String.valueOf(o));
        }
      }
    }
    return result;
  }
}
