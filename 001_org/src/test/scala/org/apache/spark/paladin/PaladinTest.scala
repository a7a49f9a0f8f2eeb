package org.apache.spark.paladin

import org.apache.spark.{LocalSpark, Success}
import org.apache.spark.executor.TaskMetrics
import org.apache.spark.scheduler._
import org.junit.Assert._
import org.junit.Test

class PaladinTest {

  /** Three running jobs put the cluster in high gear; GC taking a quarter of the task time then shrinks the
   *  shuffle compaction size to 0.6 of it; once the jobs end the gear is low again. */
  @Test def gearAndCompactionSizeFollowListenerEvents(): Unit = {
    val sc = LocalSpark.sc
    val paladin = new Paladin
    paladin.init(sc.dagScheduler, new LocalJobManager(sc.dagScheduler, 2))
    // the timer's first run is at once; after it the test makes each per-second update itself
    while (paladin.secondClock == 0) Thread.sleep(10L)
    paladin.paladinUpdateTimerTask.cancel()
    val size = paladin.paladinDecision.getShuffleCompationSize()

    (1 to 3).foreach(job => paladin.post(SparkListenerJobStart(job, Seq(new StageInfo(job, 0, "map", 2, Nil, "")))))
    val metrics = new TaskMetrics
    metrics.jvmGCTime = 300L
    metrics.executorRunTime = 1000L
    metrics.executorDeserializeTime = 200L
    paladin.post(SparkListenerTaskEnd(1, 0, "ResultTask", Success, null, metrics))
    paladin.paladinUpdateTimerTask.run()
    assertEquals("High|CLUSTER", paladin.gear.toString)
    // the task's GC time counts once its second has closed
    paladin.paladinUpdateTimerTask.run()
    assertEquals((size * 0.6).toLong, paladin.paladinDecision.getShuffleCompationSize())

    (1 to 3).foreach(job => paladin.post(SparkListenerJobEnd(job, JobSucceeded)))
    paladin.paladinUpdateTimerTask.run()
    assertEquals("Low", paladin.gear.toString)
  }
}
