package com.ixsadex.apollo.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resource method whose job lives on one node (redirected there) or on all nodes
 * (broadcast, results combined).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Stateful {
  /** the path parameter holding the job id; empty: taken from the method's path parameter */
  String param() default "";

  /** the job type; empty: the service name */
  String type() default "";

  /** send the request to every node of the service */
  boolean redirectAll() default false;

  /** run on every node and combine the results */
  boolean collectAll() default false;
}
