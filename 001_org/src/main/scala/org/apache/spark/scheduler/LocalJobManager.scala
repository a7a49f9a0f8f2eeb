/*
 * Counts local jobs as they move from pending to active to stopped, and limits how many threads
 * may be registered at once. submitLocalJob raises the pending count, and markLocalJobStart moves
 * one job from pending to active. markLocalJobStop tallies a success or failure, drops the id from
 * localJobIdToThread and lowers the active count. Each returns the counter's new value.
 */
package org.apache.spark.scheduler

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent._

class LocalJobManager(scheduler: DAGScheduler, val maxLivedThreads: Int) {
  val localJobIdToThread = new ConcurrentHashMap[Int, LocalJob]()
  val activeTaskNums = new AtomicInteger(0)
  val pendingTaskNums = new AtomicInteger(0)
  var failedTask = 0
  var successTask = 0
  // Bounded by maxLivedThreads; registering blocks while the queue is full.
  val threadQueue = new LinkedBlockingQueue[Runnable](maxLivedThreads)

  def registCurrentThreadLocalJob() = {
    // At most maxLivedThreads threads can be queued here at a time.
    threadQueue.put(Thread.currentThread())
  }

  def completeCurrentThreadLocalJob(): Unit = {
    // Removes only the calling thread's entry, and does nothing if it is absent.
    threadQueue.remove(Thread.currentThread())
  }

  def submitLocalJob(): Int = {
    pendingTaskNums.incrementAndGet()
  }

  def markLocalJobStart(): Int = {
    pendingTaskNums.decrementAndGet()
    activeTaskNums.incrementAndGet()
  }

  def markLocalJobStop(id: Int, isSuccess: Boolean): Int = {
    if (isSuccess) {
      successTask = successTask + 1
    } else {
      failedTask = failedTask + 1
    }
    localJobIdToThread.remove(id)
    activeTaskNums.decrementAndGet()
  }
}
