/*
 * Runnable that runs preRun, body and postRun in order, with cooperative cancellation. kill sets a
 * volatile flag and can also interrupt the thread that run recorded.
 */
package org.apache.spark.resource

import org.apache.spark.Logging

class TaskRunner() extends Runnable with Logging {
  def name: String = null
  @volatile protected var killed: Boolean = false
  @volatile @transient protected var taskThread: Thread = _

  /**
   * If run has not started yet, taskThread is still null, so only the flag is set.
   */
  def kill(interruptThread: Boolean) {
    logInfo(s"Executor is trying to kill customer's task ${taskThread}. ")
    try {
      killed = true
      val thread = taskThread
      if (interruptThread && thread != null){
        thread.interrupt()
      }
    } catch {
      case e: Exception =>
        logError("Exception when kill task " +  e.getMessage)
        throw e
    }
  }

  @throws(classOf[Exception]) def preRun() {}
  @throws(classOf[Exception]) def body()  {}
  @throws(classOf[Exception]) def postRun() {}

  override def run(): Unit = {
    taskThread = Thread.currentThread()
    preRun()
    try {
      body()
    } catch {
      // An interrupt ends run without calling postRun. Any other exception from body also skips
      // postRun and propagates out of run.
      case e:InterruptedException =>
        logError(s"Thread has been interrupted due to ${e.getMessage}")
        return
    }
    postRun()
  }
}
