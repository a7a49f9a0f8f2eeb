package org.apache.spark.paladin

import java.util.Comparator
import java.util.PriorityQueue

import org.apache.spark.SparkEnv
import org.apache.spark.scheduler.Stage

/**
 *
 * Default Paladin Decision
 *
 */
class DefaultPaladinDecision(p: Paladin, pm: PaladinMonitor)
  extends PaladinDecision(p, pm) {

  private val conf = SparkEnv.get.conf

  // if pendding jobs beyonds this, cluster is high gear
  private val clusterHighGearFactor =
    conf.getInt("paladin.cluster.high.factor", 3)
  // if pendding jobs beyonds this, local is high gear
  private val localHighGearFactor =
    conf.getInt("paladin.local.high.factor", 10)
  // if gcOverhead beyonds this, shuffle compaction size is reduced
  private val gcOverheadFactor =
    conf.getDouble("paladin.gc.overhead.factor", 0.2)

  // default 10M
  private val maxShuffleCompactionSize =
    conf.getLong("paladin.compaction.max.size", 10485760)

  // default 1M
  private val minShuffleCompactionSize =
    conf.getLong("paladin.compaction.min.size", 1048576)

  // default 100K, less than this must do compation
  private val mustShuffleCompactionSize =
    conf.getLong("paladin.must.compaction.size", 102400)

  // lower bound of the number of partitions after shuffle compaction
  private val minShuffleReduceNum = conf.getInt("paladin.min.shuffle.reduce.num", 4)

  // Current shuffle compact partition size, default 10MB
  private var currentShuffleCompactionSize = maxShuffleCompactionSize

  /**
   * update gear mode info
   */
  override protected def gearUpdate(): Unit = {
    p.gear.mode.setClusterMode(pm.currentPenddingJobs >= clusterHighGearFactor)
    p.gear.mode.setLocalMode(pm.penddingLocalJobs >= localHighGearFactor)

    // shuffle compaction
    if (p.gear.mode.shuffleCompaction) {
      // if gc overhead is too large, compact more aggressive by reducing compactionSize
      if (pm.gcOverhead > gcOverheadFactor &&
        currentShuffleCompactionSize >= minShuffleCompactionSize) {
        // System is busy doing GC, we can reduce currentShuffleCompactionSize.
        // And compaction shuffle small files more aggressive.
        currentShuffleCompactionSize = (currentShuffleCompactionSize * 0.6).asInstanceOf[Long]
        // Keeps the size positive, because getShuffleBucketMapping divides by it.
        if (currentShuffleCompactionSize == 0) currentShuffleCompactionSize = 1
      } else {
        // A shrink can drop the size below the minimum (1358953 * 0.6 = 815371). The next update
        // then fails the shrink test and restores the minimum.
        if (currentShuffleCompactionSize < minShuffleCompactionSize) {
          currentShuffleCompactionSize = minShuffleCompactionSize
        }
      }
    }
  }

  /**
   * Current shuffle compact partition size
   */
  override def getShuffleCompationSize(): Long = currentShuffleCompactionSize

  /**
   * size is changed only while the entry is polled out of the queue, so the heap order stays
   * valid.
   */
  private case class BucketSizeWrapper(val idx: Int, var size: Long, var parents: Seq[Int])

  override def getShuffleBucketMapping(bucketSize: Array[Long],
    bucketTotal: Long,
    stage: Stage): Array[Seq[Int]] = {

    // Each bucket in turn goes to the new partition that currently has the smallest total size.

    var newPartitionNum: Int = (bucketTotal / getShuffleCompationSize + 1).asInstanceOf[Int]
    // Example: 26214400 / 10485760 + 1 = 3, which is raised to the default minimum of 4.
    if (newPartitionNum < minShuffleReduceNum) {
      newPartitionNum = minShuffleReduceNum
    }

    // null means no compaction, because it would not lower the partition count.
    if (newPartitionNum < bucketSize.length) { // compact shuffle
      val queue = new PriorityQueue[BucketSizeWrapper](newPartitionNum,
        new Comparator[BucketSizeWrapper] {
          override def compare(o1: BucketSizeWrapper, o2: BucketSizeWrapper): Int =
            (o1.size compareTo o2.size)
        })

      var idx = 0
      while (idx < newPartitionNum) {
        queue.add(BucketSizeWrapper(idx, 0, Nil))
        idx += 1
      }

      idx = 0
      // Buckets go in index order, unsorted, so each parents list ascends.
      while (idx < bucketSize.length) {
        val entry = queue.poll()
        entry.size += bucketSize(idx)
        entry.parents = entry.parents ++ Seq(idx)
        queue.add(entry)
        idx += 1
      }
      val res = new Array[Seq[Int]](newPartitionNum)
      // The iterator order is undefined, so entries are placed by their own idx. A partition may
      // keep Nil.
      val iter = queue.iterator()
      while (iter.hasNext()) {
        val e = iter.next()
        res(e.idx) = e.parents
      }

      if (Paladin.debug && log.isDebugEnabled) {
        log.info("------ Shuffle Compaction ------")
        log.info("{%s} => %s".format(stage.parents.map(s => s.id).mkString(","), stage.id))
        res.zipWithIndex.foreach { iv =>
          log.info("%s:%s".format(iv._2, iv._1.map(v => (v, bucketSize(v))).mkString(",")))
        }
      }
      res
    } else {
      null
    }
  }

  def mustCompactShuffle(bucketSize: Array[Long], bucketTotal: Long) = {
    if (bucketSize.length != 0) {
      // Example: 10485760 bytes over 200 buckets averages 52428, which is below 102400, so
      // compaction is forced. An empty array returns false rather than dividing by zero.
      bucketTotal / bucketSize.length < mustShuffleCompactionSize
    } else false
  }

  def getMustCompactShuffleSize() = mustShuffleCompactionSize
}
