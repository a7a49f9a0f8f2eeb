/*
 * Callback contract told an RDD id when its job succeeds or fails.
 */
package org.apache.spark.scheduler

trait JobFinishHandler {
  def onSuccess(rddId: Int)

  def onFailure(rddId: Int)

}
