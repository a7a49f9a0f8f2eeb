/*
 * Checks that a three-slice sum buffer reports the total of the last three slices. Adding 1 to 6,
 * one per slice, gives 1, 3, 6, then 9 (2+3+4), 12 and 15.
 */
package org.apache.spark.paladin

import org.junit.Assert._
import org.junit.Test

class TimeRotateAggrBufferTest {

  @Test def sumsTheLastNSlices(): Unit = {
    val buf = new TimeRotateAggrBuffer[Long](3, new SumAggrAlgorithm())
    val sums = (1L to 6L).map { v =>
      buf.setCurrSlice(buf.getCurrSlice + v)
      buf.nextSlice()
      buf.getCurrValue
    }
    assertEquals(Seq(1L, 3L, 6L, 9L, 12L, 15L), sums)
  }
}
