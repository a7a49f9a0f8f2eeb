package org.apache.spark.rdd

import scala.collection.mutable
import scala.collection.mutable.{ArrayBuffer, HashMap}
import scala.reflect.ClassTag

import org.apache.spark.scheduler.TaskLocation
import org.apache.spark.storage.{BlockId, RDDBlockId}
import org.apache.spark.{NarrowDependency, Partition}

/**
 * Each output partition i combines the parent partitions listed by partitionCombineFunc(i), and
 * there are partitionSize of them; getPartitions is overridden, so the -1 passed to CoalescedRDD
 * is not used here.
 */
class CombinedPartitionsRDD[T: ClassTag](
    @transient val parent: RDD[T],
    @transient val partitionCombineFunc: Int => Array[Int],
    val partitionSize: Int)
  extends CoalescedRDD[T](parent, -1) {

  // Cached block locations per RDD id, one entry per partition
  var cacheLocs = new HashMap[Int, IndexedSeq[Seq[TaskLocation]]]()

  /**
   * Results are memoized per RDD id and not refreshed here. A partition with no cached block maps
   * to Nil.
   */
  private def getCacheLocs(rdd: RDD[_]): IndexedSeq[Seq[TaskLocation]] = {
    if (!(cacheLocs contains rdd.id)) {
      val blockIds =
        rdd.partitions.indices.map(index => RDDBlockId(rdd.id, index))
      val locs = org.apache.spark.storage.BlockManager.
      blockIdsToBlockManagers(blockIds.toArray[RDDBlockId].asInstanceOf[Array[BlockId]], context.env)
      cacheLocs(rdd.id) = blockIds.map { id =>
        locs.getOrElse(id, Nil).map(bm => TaskLocation(bm.host, bm.executorId))
      }
    }
    cacheLocs(rdd.id)
  }

  /**
   * Lookup order is cache locations, then the RDD's own preferences, then the first narrow parent
   * with a non-empty result. Shuffle dependencies are skipped.
   */
  private def getPreferredLocs(rdd: RDD[_], partition: Int): List[String] = {
    this.getCacheLocs(rdd)(partition) match {
      case Seq() => {
        val rddPrefs = rdd.preferredLocations(rdd.partitions(partition)).toList
        if (rddPrefs.isEmpty) {
          // If an RDD has no preferred locations, get locations from parent RDDs
          for (dep <- rdd.dependencies) {
            dep match {
              case n: NarrowDependency[_] =>
                // If dependency is narrow, return the first non-empty parent partition locations
                n.getParents(partition).foreach { inPart =>
                  val locs = getPreferredLocs(n.rdd, inPart)
                  // This return leaves getPreferredLocs entirely, not just the foreach closure.
                  if (locs != Nil) return locs;
                }
              case _ =>
            }
          }
          Nil
        } else {
          // Return the locations of the RDD (from its preferred locations)
          rddPrefs
        }
      }
      case cached => {
        // If the RDD has some cached partitions, return the cache locations
        cached.map(_.host).toList
      }
    }
  }

  /**
   * Returns every host tied for the most combined partitions. For example, partitions with hosts
   * {a,b}, {a}, {b} count a=2 and b=2, giving [a, b].
   */
  override def getPreferredLocations(split: Partition): Seq[String] = {
    val locsCount = new mutable.HashMap[String, Int]
    val locRes = new ArrayBuffer[String]
    var locCount = 0
    partitionCombineFunc(split.index).foreach { partition =>
      val plocs = getPreferredLocs(parent, partition)
      // Check whether a certain partition is local on a certain node
      if (plocs.nonEmpty) {
        // Combine the count of all partitions for a given node
        plocs.foreach { loc =>
          val tmpCount = locsCount.getOrElse(loc, 0) + 1
          locsCount.put(loc, tmpCount)
          // Find the maximum number of partitions being local on the same node
          if (tmpCount > locCount) {
            locCount = tmpCount
            locRes.clear()
            locRes += loc
          } else if (tmpCount == locCount) {
            locRes += loc
          }
        }
      }
    }
    if (locCount != 0) {
      // Return all nodes having max local partitions
      locRes.toSeq
    } else {
      // No preferred location, so no locality
      Nil
    }
  }

  override def getPartitions(): Array[Partition] = {
    val partitions = new Array[Partition](partitionSize)
    for (i <- 0 until partitions.length) {
      partitions(i) = new CoalescedRDDPartition(i, parent, partitionCombineFunc(i))
    }
    partitions
  }
}

object CombinedPartitionsRDD extends Serializable {
  def create[T](
      rdd: RDD[T],
      partitionCombineFunc: Int => Array[Int],
      partitionSize: Int): CombinedPartitionsRDD[T] = {
    // The ClassTag is passed explicitly because create declares no context bound.
    new CombinedPartitionsRDD[T](rdd, partitionCombineFunc, partitionSize)(rdd.elementClassTag)
  }
}
