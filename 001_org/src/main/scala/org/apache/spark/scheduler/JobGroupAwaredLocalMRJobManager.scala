package org.apache.spark.scheduler

import java.util.concurrent.ConcurrentHashMap

import org.apache.spark.SparkContext._

import scala.collection.mutable.ArrayBuffer

private[spark] class JobGroupAwaredLocalMRJobManager(taskSchedulerImpl: TaskSchedulerImpl) {

  private def activeExecutorIds: Array[String] = {
    taskSchedulerImpl.activeExecutorIds.toArray
  }

  val conf = taskSchedulerImpl.conf

  class JobGroupAwaredRoundRobinJobScheduler extends LocalMRJobScheduler {

    var rrIndex = 0

    val MaxLocationMapSize = conf.getInt("spark.localmr.maxsize", 2000)
    /**
     * Configured in seconds; the default 600 becomes 600000 ms.
     */
    val LocationMaxTimeout = conf.getLong("spark.localmr.session.timeout.sec", 600) * 1000L

    // job group id -> (executor id, last access time in millis)
    val locationMap = new ConcurrentHashMap[String, (String, Long)]()

    override def getLocation(jobGroupId: String): Option[String] = {
      cleanLocationIfNeeded()

      val eids = activeExecutorIds
      // In local mode with no registered executors, every group goes to the driver.
      if (eids.length == 0 && taskSchedulerImpl.dagScheduler.sc.isLocal) {
        Option(DRIVER_IDENTIFIER)
      } else {
        val v = locationMap.get(jobGroupId)
        val currTime = System.currentTimeMillis()
        if (v == null && eids.isEmpty) {
          // no executor has registered yet, so no location can be given
          None
        } else if (v == null) {
          // new job group: pick the next executor round-robin
          if (rrIndex >= eids.length) {
            // The executor list can shrink between calls, so an index past its end wraps back to
            // the first executor.
            rrIndex = 0
          }
          val eId = eids(rrIndex)
          rrIndex += 1
          locationMap.put(jobGroupId, (eId, currTime))
          Option(eId)
        } else {
          // known job group: stay on its executor while it is still active
          val taskLocation = v._1
          if (eids.contains(taskLocation)) {
            locationMap.put(jobGroupId, (taskLocation, currTime))
            Option(taskLocation)
          } else {
            // The group's executor is no longer active, so no location is given; its entry keeps
            // the old time and can later expire.
            None
          }
        }
      }
    }

    // drops entries older than the timeout once the map exceeds its size limit
    private def cleanLocationIfNeeded(): Unit = {
      // Only entries past the timeout are removed, so the map can stay above MaxLocationMapSize
      // while all groups are recent.
      if (locationMap.size() > MaxLocationMapSize) {
        val currTime = System.currentTimeMillis
        val cleanList = new ArrayBuffer[String]()
        val iter = locationMap.entrySet().iterator()
        while (iter.hasNext) {
          val entry = iter.next()
          val v = entry.getValue
          if (currTime - v._2 > LocationMaxTimeout) {
            cleanList += entry.getKey
          }
        }

        cleanList.foreach(k => locationMap.remove(k))
      }
    }
  }

  val scheduer = new JobGroupAwaredRoundRobinJobScheduler

  def getExecutorLocations(tsm: TaskSetManager): Option[String] = {
    scheduer.getLocation(tsm.taskSet.properties.getProperty(SPARK_JOB_GROUP_ID))
  }

}
