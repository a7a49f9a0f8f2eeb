/*
 * Scheduler event: a local job ended, possibly by cancellation.
 */
package org.apache.spark.scheduler

private[scheduler] case class InceptorLocalJobCompleted(
  jobId: Int,
  isCancelled: Boolean) extends DAGSchedulerEvent
