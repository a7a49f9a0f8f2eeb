/*
 * Scheduler event asking to run an RDD as a local job under an id.
 */
package org.apache.spark.scheduler

import org.apache.spark.rdd.RDD
import org.apache.spark.util.CallSite

private[scheduler] case class InceptorLocalJobSubmitted(
    jobId: Int,
    rdd: RDD[_],
    callSite: CallSite)
  extends DAGSchedulerEvent
