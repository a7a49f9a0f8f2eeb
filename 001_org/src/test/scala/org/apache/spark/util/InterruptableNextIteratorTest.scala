/*
 * Checks InterruptableNextIterator on a counter. Run to the end, it yields 1, 2, 3 and closes.
 * When its task context is marked interrupted after one element, hasNext throws
 * TaskKilledException and close has still run.
 */
package org.apache.spark.util

import org.apache.spark.{TaskContextImpl, TaskKilledException}
import org.apache.spark.executor.TaskMetrics
import org.junit.Assert._
import org.junit.Test

class InterruptableNextIteratorTest {

  private class Counter(ctx: TaskContextImpl) extends InterruptableNextIterator[Int](ctx) {
    var i = 0
    var closed = false
    override protected def getNext(): Int = {
      i += 1
      // The fourth call sets finished, so 4 is never yielded and the list ends at 3.
      if (i > 3) finished = true
      i
    }
    override protected def close(): Unit = closed = true
  }

  @Test def stopsAndClosesWhenTheTaskIsKilled(): Unit = {
    val whole = new Counter(new TaskContextImpl(0, 0, 0L, true, new TaskMetrics))
    assertEquals(List(1, 2, 3), whole.toList)
    assertTrue(whole.closed)

    val ctx = new TaskContextImpl(0, 1, 1L, true, new TaskMetrics)
    val killed = new Counter(ctx)
    assertEquals(1, killed.next())
    ctx.markInterrupted()
    try {
      killed.hasNext
      fail("expected TaskKilledException")
    } catch {
      case _: TaskKilledException =>
    }
    assertTrue(killed.closed)
  }
}
