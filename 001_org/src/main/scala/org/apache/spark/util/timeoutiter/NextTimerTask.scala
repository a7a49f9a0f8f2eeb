package org.apache.spark.util.timeoutiter

private[timeoutiter] class NextTimerTask(val period: Long, thread: Thread, running: () => Boolean) extends Comparable[NextTimerTask] {

  var wakeupTime: Long = _
  var timeoutTime: Long = _

  /**
   * Volatile so a cancel from another thread is seen.
   */
  @volatile private var isCancel: Boolean = false

  /**
   * True while the iterator's hasNext or next call is running; only then does a timeout interrupt
   * the thread.
   */
  def pulling: Boolean = running()

  def schedule(time: Long) {
    timeoutTime = time + period
  }

  def cancel(): Unit = {
    isCancel = true
  }

  def currentThread: Thread = thread

  def isCancelled(): Boolean = isCancel

  /**
   * Orders by wake-up time, not by timeout time.
   */
  override def compareTo(o: NextTimerTask): Int = wakeupTime.compareTo(o.wakeupTime)

  // Initially timeout and wake-up are both clock plus period.
  schedule(NextTimeoutIterator.clock)
  wakeupTime = timeoutTime
}
