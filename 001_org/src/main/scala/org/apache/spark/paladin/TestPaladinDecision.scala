/*
 * Stub decision that never changes gear, reports an unbounded compaction size, merges every bucket
 * into a single partition and always asks for compaction.
 */
package org.apache.spark.paladin

import org.apache.spark.scheduler.Stage

/**
 *
 * Test PaladinDecison
 *
 */
class TestPaladinDecision(p: Paladin, pm: PaladinMonitor)
  extends PaladinDecision(p, pm) {

  override protected def gearUpdate(): Unit = {
    // mock nothing to do
  }

  /**
   * Current shuffle compact partition size
   */
  override def getShuffleCompationSize(): Long = Long.MaxValue

  override def getShuffleBucketMapping(bucketSize: Array[Long],
    bucketTotal: Long,
    stage: Stage): Array[Seq[Int]] = {
    // The result always has one entry; with no buckets that entry is an empty range.
    Array(0 until bucketSize.length)
  }

  override def mustCompactShuffle(bucketSize: Array[Long], bucketTotal: Long) = true

  override def getMustCompactShuffleSize() = 102400L
}
