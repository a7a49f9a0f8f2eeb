/*
 * Tracks the progress of Spark jobs, stages and tasks from scheduler listener events and shows it
 * as web-page rows. `init` builds a `PaladinMonitor`, registers its per-second callback on a
 * shared timer and picks a decision strategy from configuration. `post` keeps the monitor's
 * job-to-stage and stage-info maps and its GC and task-time counters current. `paladinStatsUpdate`
 * asks the strategy to refresh its status, but only once `init` has finished. Settings in the
 * companion object are read from `SparkEnv`'s conf when it is first used.
 */
package org.apache.spark.paladin

import java.text.NumberFormat
import java.util.Timer

import org.apache.spark.scheduler.SparkListenerApplicationEnd
import org.apache.spark.scheduler._
import org.apache.spark.scheduler.SparkListenerApplicationStart
import org.apache.spark.scheduler.SparkListenerBlockManagerAdded
import org.apache.spark.scheduler.SparkListenerBlockManagerRemoved
import org.apache.spark.scheduler.SparkListenerEnvironmentUpdate
import org.apache.spark.scheduler.SparkListenerExecutorMetricsUpdate
import org.apache.spark.scheduler.SparkListenerJobEnd
import org.apache.spark.scheduler.SparkListenerJobStart
import org.apache.spark.scheduler.SparkListenerStageCompleted
import org.apache.spark.scheduler.SparkListenerStageSubmitted
import org.apache.spark.scheduler.SparkListenerTaskEnd
import org.apache.spark.scheduler.SparkListenerTaskGettingResult
import org.apache.spark.scheduler.SparkListenerTaskStart
import org.apache.spark.scheduler.SparkListenerUnpersistRDD
import org.apache.spark.scheduler.DAGScheduler
import scala.collection.JavaConversions._
import org.apache.spark.{SparkException, Success, Logging, SparkEnv}

/**
 * The monitor and decision strategy stay null until `init` runs, so `getWebPageInfo` and `post`
 * need `init` to have been called first.
 */
class Paladin extends Logging {
  var monitor: PaladinMonitor = null
  var gear = new Gear
  val paladinUpdateTimerTask = new PaladinUpdateTimer(this)
  var paladinDecision: PaladinDecision = null
  @volatile var secondClock = 0L
  @volatile var hasInit: Boolean = false

  def init(dag: DAGScheduler, localJobManager: LocalJobManager) {
    monitor = new PaladinMonitor(dag, localJobManager)

    // The per-second callback is attached before the timer is scheduled, so the first run, which
    // fires at once, already includes it.
    paladinUpdateTimerTask.addCallerPerSecond(monitor.updatePersecondCallback _)
    // A delay of 0 starts the task immediately, then repeats every `updateInterval` seconds, so
    // the default of 1 gives a 1000 ms period.
    Paladin.paladinTimer.schedule(paladinUpdateTimerTask, 0L, Paladin.updateInterval * 1000L)
    // Strategy names are lower-cased when read, so "Default" also selects the default strategy;
    // any other name throws and leaves `hasInit` false.
    paladinDecision = Paladin.paladinDescisionStrategy match {
      case "default" => new DefaultPaladinDecision(this, monitor)
      case "test" => new TestPaladinDecision(this, monitor)
      case _ => throw new SparkException("Unknown paladin decision %s".format(Paladin.paladinDescisionStrategy))
    }

    // Set last so that `paladinStatsUpdate` skips its work until `paladinDecision` has been
    // assigned.
    hasInit = true
  }

  /**
   * The "Workload" row appears only when the feature is enabled; every value is turned into a
   * string. Shuffle size is shown in megabytes when compaction is on, for example 67108864 gives
   * "64M", and otherwise in kilobytes, for example 2048 gives "2K".
   */
  def getWebPageInfo() = {
    (if (!Paladin.enable) Seq[(String, Any)]() else Seq[(String, Any)](("Workload", gear))) ++ Seq[(String, Any)](
      ("Running Tasks", monitor.currentRunningTasks),
      ("Pendding Tasks", monitor.currentPenddingTasks),
      ("Pendding Jobs", monitor.currentPenddingJobs),
      ("LocalJobs", monitor.penddingLocalJobs),
      ("Shuffle Compaction", if (gear.shuffleCompaction) (paladinDecision.getShuffleCompationSize / 1024 / 1024) + "M" else (paladinDecision.getMustCompactShuffleSize / 1024) + "K"),
      ("GC Overhead", Paladin.percentFormatter.format(monitor.gcOverhead))).map(kv => (kv._1, kv._2.toString))
  }

  def paladinStatsUpdate() {
    if (hasInit) paladinDecision.updatePaladinStatus()
  }

  def post(event: SparkListenerEvent): Any = {
    log.debug("Recieved %s.".format(event.toString))

    event match {
      // Stage and task events only update stages registered by an earlier job start; any other
      // stage id is logged and ignored.
      case stageSubmitted: SparkListenerStageSubmitted => {
        val stageInfo = monitor.stage2StageInfoMap.get(stageSubmitted.stageInfo.stageId)
        if (stageInfo == null) {
          log.debug("No such stage found, ignore it.")
        } else {
          stageInfo.stageStatus = PaladinStageStatusSubmitted
        }
        ()
      }
      case stageCompleted: SparkListenerStageCompleted => {
        val stageInfo = monitor.stage2StageInfoMap.get(stageCompleted.stageInfo.stageId)
        if (stageInfo == null) {
          log.debug("No such stage found, ignore it.")
        } else {
          stageInfo.stageStatus = PaladinStageStatusComplete
        }
        ()
      }
      case jobStart: SparkListenerJobStart => {
        // Each stage of the job is wrapped once and stored both under the job id and under its own
        // stage id, so later task events and the job end can find it.
        val stageInfos = jobStart.stageInfos.map(new PaladinStageInfo(_))
        monitor.job2StageMap.put(jobStart.jobId, stageInfos)
        stageInfos.foreach(si => monitor.stage2StageInfoMap.put(si.stageId, si))
      }
      case jobEnd: SparkListenerJobEnd => {
        val stageInfos = monitor.job2StageMap.get(jobEnd.jobId)
        if (stageInfos == null) {
          log.debug("No such job found, ignore it.")
        } else {
            // Stage entries are removed before the job entry, and all of them are found through
            // the list saved at job start.
            stageInfos.foreach(si =>
              monitor.stage2StageInfoMap.remove(si.stageId))
            monitor.job2StageMap.remove(jobEnd.jobId)
        }
      }
      case taskStart: SparkListenerTaskStart => {
        val stageId: Int = taskStart.stageId
        val stageInfo = monitor.stage2StageInfoMap.get(stageId)

        if (stageInfo == null) {
          log.debug("No such stage found, ignore it.")
        } else {
          // Counts start per stage; task end reverses this, so a stage's running count is starts
          // minus ends.
          stageInfo.runningTasks += 1
        }
        ()
      }
      case taskGettingResult: SparkListenerTaskGettingResult => {
        ()
      }
      case taskEnd: SparkListenerTaskEnd => {
        // Only successful tasks are counted into GC and task time.
        taskEnd.reason match {
          // The GC time and run-plus-deserialize time of a successful task are added to the
          // current slice of the monitor's totals.
          case Success => {
            monitor.totalGCTime.setCurrSlice(monitor.totalGCTime.getCurrSlice + taskEnd.taskMetrics.jvmGCTime)
            monitor.totalTaskTime.setCurrSlice(monitor.totalTaskTime.getCurrSlice +
              taskEnd.taskMetrics.executorRunTime + taskEnd.taskMetrics.executorDeserializeTime)
          }
          case _ => {
          }
        }
        val stageId: Int = taskEnd.stageId
        val stageInfo = monitor.stage2StageInfoMap.get(stageId)
        if (stageInfo == null) {
          log.debug("No such stage found, ignore it.")
        } else {
          // This runs for every task end, successful or not, so failed tasks also count as
          // complete.
          stageInfo.runningTasks -= 1
          stageInfo.completeTasks += 1
        }
        ()
      }
      case environmentUpdate: SparkListenerEnvironmentUpdate => {
        ()
      }
      case blockManagerAdded: SparkListenerBlockManagerAdded => {
        ()
      }
      case blockManagerRemoved: SparkListenerBlockManagerRemoved => {
        ()
      }
      case unpersistRDD: SparkListenerUnpersistRDD => {
        ()
      }
      case appStart: SparkListenerApplicationStart => {
        ()
      }
      case appEnd: SparkListenerApplicationEnd => {
        ()
      }
      case metricsUpdate: SparkListenerExecutorMetricsUpdate => {
        ()
      }
      case SparkListenerShutdown => {
        ()
      }
    }
  }
}

object Paladin {
  var debug = true
  /**
   * These values are read once, on first access to the object, and need `SparkEnv.get` to be set
   * by then.
   */
  val enable = SparkEnv.get.conf.get("ngmr.paladin.enable", "true").toBoolean
  val paladinDescisionStrategy = SparkEnv.get.conf.get("ngmr.paladin.strategy", "default").toLowerCase
  val updateInterval = SparkEnv.get.conf.get("ngmr.paladin.interval", "1").toInt // 1s
  /**
   * One timer thread is shared by every `Paladin` instance that calls `init`.
   */
  val paladinTimer = new Timer("Paladin-Update-Thread")
  val percentFormatter = NumberFormat.getPercentInstance
  // Two fraction digits, so a GC overhead of 0.1234 is shown as "12.34%".
  percentFormatter.setMinimumFractionDigits(2)
  percentFormatter.setMaximumFractionDigits(2)
}
