package com.ixsadex.apollo.common;

/**
 * An entity that can be merged with the entities other nodes returned for the same request.
 */
public interface Combinable {

  Object combine(Object other);

  Object combineError(Throwable error);
}
