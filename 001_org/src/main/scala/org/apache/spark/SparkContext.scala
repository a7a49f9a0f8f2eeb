/*
 * Holds callbacks: a serializable slot for one task-cancel listener, and a concurrent registry of
 * (RDD, Int) handlers keyed by caller-chosen keys.
 */
package org.apache.spark

import java.util.concurrent.ConcurrentHashMap

import org.apache.spark.rdd.RDD

class TaskCancelListenerWrapper extends Serializable {
  var taskCancelListener: TaskCancelListener = _
}

private[spark] class JobSubmittedHandler {
  private[spark] val funcs = new ConcurrentHashMap[Any, (RDD[_], Int) => Unit]

  def addJobSubmittedHandler(key: Any, f: ((RDD[_], Int) => Unit)): Unit = {
    funcs.put(key, f)
  }

  /**
   * Returns the removed handler, or null when no handler was registered under the key.
   */
  def removeJobSubmittedHandler(key: Any):((RDD[_], Int) => Unit) = {
   funcs.remove(key)
  }

  private[spark] def getJobSubmittedHandlers() = this.funcs

}

trait TaskCancelListener {
  def onCancelTask(): Unit
}
