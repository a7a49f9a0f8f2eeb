/*
 * Holds the state of one local run of an ActiveJob: its worker thread, task context, stage and
 * start and finish times. kill interrupts that thread if one is set, then fails both the job's
 * listener and its final stage with a cancellation exception.
 */
package org.apache.spark.scheduler

import org.apache.spark.SparkException
import org.apache.spark.TaskContext
import org.apache.spark.util.Clock

class LocalJob(
    val job: ActiveJob,
    scheduler: DAGScheduler,
    clock: Clock,
    localJobManager: LocalJobManager) {
  var taskThread: Thread = _
  var taskContext: TaskContext = _
  /**
   * Read from the clock once, when the object is built.
   */
  val submitTime = clock.getTime()
  /**
   * -1 marks a time not yet recorded.
   */
  var startTime: Long = -1L
  var finishTime: Long = -1L
  var stage: Stage = _

  def kill(): Unit = {
    var jobResult: JobResult = JobSucceeded
    if (taskThread != null) {
      taskThread.interrupt()
    }
    val exception = new SparkException("Local job cancelled!")
    jobResult = JobFailed(exception)
    job.listener.jobFailed(exception)
    job.finalStage.latestInfo.stageFailed(exception.getMessage)
  }
}
