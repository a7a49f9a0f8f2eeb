/*
 * Marker trait for execution modes; extending Serializable lets mode values be serialized with the
 * objects holding them.
 */
package org.apache.spark.scheduler

private[spark] trait ExecMode extends Serializable
