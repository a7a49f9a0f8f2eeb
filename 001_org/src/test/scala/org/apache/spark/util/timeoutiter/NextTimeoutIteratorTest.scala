package org.apache.spark.util.timeoutiter

import org.junit.Assert._
import org.junit.Test

class NextTimeoutIteratorTest {

  @Test def slowNextTimesOut(): Unit = {
    assertEquals(List(1, 2, 3), new NextTimeoutIterator(Iterator(1, 2, 3), 1000L).toList)

    val slow = Iterator.continually { Thread.sleep(10000L); 1 }
    val iter = new NextTimeoutIterator[Int](slow, 200L)
    assertTrue(iter.hasNext)
    try {
      iter.next()
      fail("expected a timeout")
    } catch {
      case e: IteratorTimeoutException => assertTrue(e.getMessage.contains("[next]"))
    }
    assertFalse(iter.hasNext)

    // a timeout while the caller works between calls is an error, not the end of the data, and it
    // does not interrupt the caller's work (nor would it if the caller had left the iterator)
    val between = new NextTimeoutIterator(Iterator(1, 2, 3), 200L)
    assertEquals(1, between.next())
    val until = System.currentTimeMillis + 1500L
    while (System.currentTimeMillis < until) {}
    assertFalse(Thread.interrupted())
    try {
      between.hasNext
      fail("expected a timeout")
    } catch {
      case e: IteratorTimeoutException => assertTrue(e.getMessage.contains("[hasNext]"))
    }
  }
}
