/*
 * Checks how JobGroupAwaredLocalMRJobManager places task sets by job group. On the live local
 * scheduler, a group maps to the driver identifier. On a bare scheduler with two executor ids, two
 * groups take different executors and a repeat lookup returns the same one. Once that executor
 * leaves the active set, the group gets None.
 */
package org.apache.spark.scheduler

import java.util.Properties

import org.apache.spark.{LocalSpark, SparkContext}
import org.junit.Assert._
import org.junit.Test

class JobGroupAwaredLocalMRJobManagerTest {

  /**
   * The task set is empty; only the job group property matters here.
   */
  private def taskSet(sched: TaskSchedulerImpl, group: String) = {
    val props = new Properties()
    props.setProperty(SparkContext.SPARK_JOB_GROUP_ID, group)
    new TaskSetManager(sched, new TaskSet(Array(), 0, 0, 0, props), 1)
  }

  @Test def eachJobGroupStaysOnOneExecutor(): Unit = {
    val sc = LocalSpark.sc
    val live = sc.taskScheduler.asInstanceOf[TaskSchedulerImpl]
    assertEquals(Some(SparkContext.DRIVER_IDENTIFIER),
      new JobGroupAwaredLocalMRJobManager(live).getExecutorLocations(taskSet(live, "g0")))

    val sched = new TaskSchedulerImpl(sc)
    sched.activeExecutorIds ++= Seq("exec-1", "exec-2")
    val manager = new JobGroupAwaredLocalMRJobManager(sched)
    val g1 = manager.getExecutorLocations(taskSet(sched, "g1"))
    val g2 = manager.getExecutorLocations(taskSet(sched, "g2"))
    assertEquals(Set("exec-1", "exec-2"), Set(g1.get, g2.get))
    assertEquals(g1, manager.getExecutorLocations(taskSet(sched, "g1")))

    sched.activeExecutorIds -= g1.get
    assertEquals(None, manager.getExecutorLocations(taskSet(sched, "g1")))
  }
}
