/*
 * Tracks Spark scheduler stages per job, and each per-second callback turns that state into
 * summary counters and a GC overhead ratio. Stage records sit in two concurrent maps, and the
 * callback sums them into volatile fields, so readers see last-second snapshots rather than live
 * values.
 */
package org.apache.spark.paladin

import java.util.concurrent.ConcurrentHashMap

import org.apache.spark.scheduler._

private[paladin] trait PaladinStageStatus

private[paladin] object PaladinStageStatusWaiting extends PaladinStageStatus

private[paladin] object PaladinStageStatusSubmitted extends PaladinStageStatus

private[paladin] object PaladinStageStatusComplete extends PaladinStageStatus

/**
 * Each stage starts as waiting with zero running and complete tasks, and takes its id and task
 * total from StageInfo.
 */
private[paladin] case class PaladinStageInfo(
                                              val stageInfo: StageInfo,
                                              var stageStatus: PaladinStageStatus = PaladinStageStatusWaiting,
                                              var runningTasks: Int = 0,
                                              var completeTasks: Int = 0
                                            ) {
  val stageId = stageInfo.stageId
  val numTasks = stageInfo.numTasks
}

class PaladinMonitor(private[paladin] val dag: DAGScheduler, val localJobManager: LocalJobManager) {

  val job2StageMap = new ConcurrentHashMap[Int, Seq[PaladinStageInfo]]()
  val stage2StageInfoMap = new ConcurrentHashMap[Int, PaladinStageInfo]()

  @volatile var currentRunningTasks = 0
  @volatile var currentPenddingJobs = 0
  @volatile var currentSubmittedTasks = 0
  @volatile var currentFinishedTasks = 0

  /**
   * Each buffer sums values over 60 rotating slices.
   */
  @volatile var totalGCTime = new TimeRotateAggrBuffer[Long](60, new SumAggrAlgorithm())
  @volatile var totalTaskTime = new TimeRotateAggrBuffer[Long](60, new SumAggrAlgorithm())

  @volatile var gcOverhead: Double = 0d

  // Computes the GC overhead of the current slice, rotates the time buffers
  // and refreshes the task and job counters from the tracked stages.
  private[paladin] def updatePersecondCallback(clock: Long): Unit = {
    // For example, 300 ms of GC over 1200 ms of task time gives 0.25; zero task time gives 0
    // instead of dividing by zero.
    gcOverhead = if (totalTaskTime.getCurrValue == 0) 0d else totalGCTime.getCurrValue.toDouble / totalTaskTime.getCurrValue.toDouble
    // Rotation must come after the read, or the ratio would use a fresh, empty slice.
    totalGCTime.nextSlice()
    totalTaskTime.nextSlice()

    var runningTasks = 0
    val penddingJobs = job2StageMap.size()
    var submittedTasks = 0
    var finishedTasks = 0

    val stageIter = stage2StageInfoMap.values().iterator()
    while (stageIter.hasNext) {
      val paladinStageInfo = stageIter.next()
      runningTasks += paladinStageInfo.runningTasks
      // Adds each tracked stage's full task total, whatever its status.
      submittedTasks += paladinStageInfo.numTasks
      finishedTasks += paladinStageInfo.completeTasks
    }

    this.currentRunningTasks = runningTasks
    this.currentPenddingJobs = penddingJobs
    this.currentSubmittedTasks = submittedTasks
    this.currentFinishedTasks = finishedTasks
  }

  /**
   * For example, 100 submitted, 20 running and 50 finished gives 30 pending.
   */
  def currentPenddingTasks: Int = (currentSubmittedTasks - currentRunningTasks - currentFinishedTasks)

  def penddingLocalJobs: Int = localJobManager.pendingTaskNums.get()

}
