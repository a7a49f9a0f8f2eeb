/*
 * Holds two mutable flags whose combination, packed into a two-bit code, picks a run-mode name;
 * Gear wraps a RunMode, forwards flag queries to it and reports "Low" when neither flag is set.
 */
package org.apache.spark.paladin

case class RunMode(
    // cluster mode?
    private[paladin] var isCluster: Boolean = false,
    // local mode?
    private[paladin] var isLocal: Boolean = false) {
  private val RunModeStr = Array("INIT", "LOCAL", "CLUSTER", "MIXED")

  /**
   * The cluster flag is the high bit and the local flag the low bit: cluster only gives 2
   * ("CLUSTER"), and both give 3 ("MIXED").
   */
  def mode: Int = {
    (if (isCluster) 1 else 0) << 1 | (if (isLocal) 1 else 0)
  }
  override def toString: String = RunModeStr(mode)

  def setMode(cluster: Boolean, local: Boolean): Unit = {
    isCluster = cluster
    isLocal = local
  }

  def setClusterMode(cluster: Boolean): Unit = this.isCluster = cluster
  def setLocalMode(local: Boolean): Unit = this.isLocal = local

  // only depends on isCluster flag
  def shuffleCompaction: Boolean = isCluster
}

case class Gear(var mode: RunMode = RunMode()) {
  def isClusterMode: Boolean = mode.isCluster
  def isLocalMode: Boolean = mode.isLocal
  def shuffleCompaction: Boolean = mode.shuffleCompaction

  /**
   * Any set flag gives "High|" plus the mode name.
   */
  override def toString: String =
    if (mode.isCluster || mode.isLocal) {
      "High|%s".format(mode.toString)
    } else {
      "Low"
    }
}

// marker trait for workloads
trait WorkLoad
