/*
 * Checks that the delta, merged onto the base, gives the next map both in tasks and locally: tasks
 * read a, B, c for keys 1 to 3, and needSerde = false hands back the merged map directly.
 */
package org.apache.spark.broadcast

import org.apache.spark.LocalSpark
import org.junit.Assert._
import org.junit.Test

class DeltaBroadcastTest {
  private val makeDelta = (base: Map[Int, String], now: Map[Int, String]) =>
    now.filter { case (k, v) => !base.get(k).contains(v) }
  private val merge = (base: Map[Int, String], delta: Map[Int, String]) => base ++ delta

  @Test def tasksSeeTheBaseMergedWithTheDelta(): Unit = {
    val sc = LocalSpark.sc
    val db = DeltaBroadcast(Map(1 -> "a", 2 -> "b"), sc, makeDelta, merge)
    val next = Map(1 -> "a", 2 -> "B", 3 -> "c")

    val bc = db.createDelta(next, needSerde = true)
    assertEquals(Map(2 -> "B", 3 -> "c"), makeDelta(db.v, next))
    // merge is copied into a local val so the task closure captures only the function, not the
    // test instance.
    val m = merge
    val seen = sc.parallelize(1 to 3, 2).map(k => bc.value.value(m)(k)).collect().toSeq
    assertEquals(Seq("a", "B", "c"), seen)

    val local = db.createDelta(next, needSerde = false)
    assertEquals(next, local.value.value(merge))
  }
}
