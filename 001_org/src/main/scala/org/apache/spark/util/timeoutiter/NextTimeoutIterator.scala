package org.apache.spark.util.timeoutiter

import java.util.concurrent.PriorityBlockingQueue
import java.util.{Timer, TimerTask}

/**
 * Iterator with timeout for next() method
 *
 * @param iter          raw iterator, may pull out data from external sources
 * @param timeoutPeriod timeout in milliseconds, all pull methods must have an end time
 */
class NextTimeoutIterator[T](iter: Iterator[T],
                             timeoutPeriod: Long = 120000L) extends Iterator[T] {

  import NextTimeoutIterator._

  @volatile private var lastHasNextTS: Long = Long.MaxValue
  @volatile private var lastHasNextReturned: Boolean = true
  @volatile private var lastNextTS: Long = Long.MaxValue
  @volatile private var lastNextReturned: Boolean = true

  private var hasNextInited = false
  private var nextInited = false
  // Set once this iterator has ended by itself (exhausted, or a timeout or error already thrown to
  // the caller), so that only a timeout between calls is reported by hasNext.
  private var ended = false
  /**
   * The timer interrupts the thread that constructs this iterator, if a call is running when the
   * time is up; else a later call reports the timeout.
   */
  private val timeoutTask: NextTimerTask = new NextTimerTask(timeoutPeriod, Thread.currentThread(),
    () => !lastHasNextReturned || !lastNextReturned)
  addTimerTask(timeoutTask)

  def initialize(): Unit = {
    if (timeoutPeriod <= 0L)
      throw new IllegalArgumentException(s"Non-positive timeout[${timeoutPeriod}]")
  }

  /**
   * Reads the shared clock, so timestamps move in 300 ms steps rather than per call.
   */
  def currentTimeMillis: Long = clock

  override def hasNext: Boolean = {
    // Once cancelled, by timeout, exhaustion or error, the underlying iterator is never consulted
    // again.
    if (timeoutTask.isCancelled) {
      if (ended) return false
      throw new IteratorTimeoutException(
        s"The [hasNext] call for this iterator may have exceeded the timeout ${timeoutPeriod}ms")
    }
    if (!hasNextInited) {
      initialize()
      hasNextInited = true
    }
    lastHasNextTS = currentTimeMillis
    try {
      lastHasNextReturned = false
      val res = iter.hasNext
      lastHasNextReturned = true
      // Exhaustion cancels the task so the timer drops it.
      if (!res && timeoutTask != null) {
        ended = true
        timeoutTask.cancel()
      }
      res
    } catch {
      // A timer interrupt surfaces here as InterruptedException from a blocking call in iter.
      case ex: InterruptedException =>
        ended = true
        timeoutTask.cancel()
        throw new IteratorTimeoutException(
          s"The [hasNext] call for this iterator may have exceeded the timeout ${timeoutPeriod}ms")
      case e: Throwable =>
        ended = true
        timeoutTask.cancel()
        throw e
    }
  }

  override def next(): T = {
    if (timeoutTask.isCancelled) {
      throw new IteratorTimeoutException(
        s"The [hasNext] call for this iterator may have exceeded the timeout ${timeoutPeriod}ms")
    }
    if (!nextInited) {
      nextInited = true
    }
    lastNextTS = currentTimeMillis
    try {
      lastNextReturned = false
      val res = iter.next
      lastNextReturned = true
      res
    } catch {
      case ex: InterruptedException =>
        ended = true
        timeoutTask.cancel()
        throw new IteratorTimeoutException(
          s"The [next] call for this iterator may have exceeded the timeout ${timeoutPeriod}ms.")
      case e: Throwable =>
        ended = true
        timeoutTask.cancel()
        throw e
    }
  }
}

object NextTimeoutIterator {

  def addTimerTask(task: NextTimerTask): Unit = {
    timerQueue.add(task)
  }

  private case class SleepCounterIterator(boundary: Int, sleepTime: Long)
    extends Iterator[Int] with Serializable {
    var cnt = 0

    override def hasNext: Boolean = cnt < boundary

    override def next(): Int = {
      Thread.sleep(sleepTime)
      cnt += 1
      0
    }
  }

  def main(args: Array[String]) {
    val threads = (1 to 1)
      .map(x => new Thread {
        override def run(): Unit = {
          val sleeper = new SleepCounterIterator(10, 10000L)
          val iter = new NextTimeoutIterator[Int](sleeper, 3000L)
          while (iter.hasNext) {
            println("[Thread-%d]".format(Thread.currentThread().getId))
            iter.next
          }
        }
      })
    threads.foreach(_.start())
    threads.foreach(_.join())
    // The timer thread is a daemon; cancel it to stop the periodic task once the demo is done.
    timer.cancel()
    println("Exit")
  }

  val taskInterval = 300L
  val timerQueue = new PriorityBlockingQueue[NextTimerTask](100)

  @volatile
  var clock = System.currentTimeMillis()
  private val timer = new Timer(true)
  private val task = new TimerTask {
    override def run(): Unit = {
      // Update the single clock
      val now = System.currentTimeMillis()
      clock = now
      // A task is interrupted only once its timeoutTime is over two intervals past; with 300 ms
      // that is more than 600 ms.
      @inline def isTimeout(task: NextTimerTask) = task.timeoutTime < now - taskInterval * 2
      @inline def isWakeup(task: NextTimerTask) = task.wakeupTime < now

      var task = timerQueue.peek()
      // Re-added tasks get wakeupTime = now, which fails the strict "< now" test, so each task is
      // handled at most once per run and the loop ends.
      while (task != null && isWakeup(task)) {
        val t = timerQueue.poll()
        if (!t.isCancelled) {
          if (isTimeout(t)) {
            t.cancel()
            // an iterator its consumer has left, or one between calls, interrupts no thread
            if (t.pulling) t.currentThread.interrupt()
          } else {
            t.wakeupTime = now
            // put the task back to queue
            timerQueue.add(t)
          }
        }
        task = timerQueue.peek()
      }
      // clean the cancelled tasks
      val iter = timerQueue.iterator()
      while (iter.hasNext) {
        val t = iter.next()
        if (t.isCancelled) {
          iter.remove()
        }
      }
    }
  }
  timer.schedule(task, taskInterval, taskInterval)
}
