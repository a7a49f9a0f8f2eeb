/*
 * Fieldless singleton ExecMode value, equal only to itself and matchable by pattern.
 */
package org.apache.spark.scheduler

private[spark] case object LocalMode extends ExecMode
