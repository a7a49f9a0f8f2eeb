package org.apache.spark.broadcast

/**
 * A handler called before a broadcast variable is removed.
 */
abstract class BroadcastRemoveHandler  {
  /**
   * Allows removal by default; subclasses may decide per broadcast id.
   */
  def preRemoveHandler(broadcastId: Long): Boolean = true
}
