/*
 * Declares the hooks a decision strategy must supply: gear updates reached only through a fixed
 * public entry point, shuffle compaction sizes and checks, and a per-stage bucket mapping built
 * from bucket sizes and their total.
 */
package org.apache.spark.paladin

import org.apache.spark.Logging
import org.apache.spark.scheduler.Stage

abstract class PaladinDecision(p: Paladin, pm: PaladinMonitor) extends Logging {
  protected def gearUpdate(): Unit

  //final 防止子类进行重写
  final def updatePaladinStatus(): Unit = gearUpdate()

  def getShuffleCompationSize(): Long

  //计算每一个stage的bucket均衡
  def getShuffleBucketMapping(bucketSize: Array[Long], bucketTotal: Long, stage: Stage): Array[Seq[Int]]

  //判断是否要对shuffle进行压缩
  def mustCompactShuffle(bucketSize: Array[Long], bucketTotal: Long): Boolean

  def getMustCompactShuffleSize(): Long
}
