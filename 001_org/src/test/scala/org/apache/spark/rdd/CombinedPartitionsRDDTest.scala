/*
 * Checks that CombinedPartitionsRDD builds one partition per group of parent indices. Eight
 * parents of ten numbers, grouped {0,3,6}, {1,4,7} and {2,5}, give sizes 30, 30 and 20, and the
 * first holds 1-10, 31-40 and 61-70.
 */
package org.apache.spark.rdd

import org.apache.spark.LocalSpark
import org.junit.Assert._
import org.junit.Test

class CombinedPartitionsRDDTest {

  @Test def combinesTheListedParentPartitions(): Unit = {
    // Caching and counting the parent first stores its blocks, which the preferred-locations check
    // at the end depends on.
    val parent = LocalSpark.sc.parallelize(1 to 80, 8).cache()
    parent.count()
    val groups = Array(Array(0, 3, 6), Array(1, 4, 7), Array(2, 5))
    val combined = CombinedPartitionsRDD.create(parent, i => groups(i), 3)

    assertEquals(3, combined.partitions.length)
    val contents = combined.glom().collect().map(_.toSet)
    assertEquals(Set(1 to 10: _*) ++ (31 to 40) ++ (61 to 70), contents(0))
    assertEquals(Seq(30, 30, 20), contents.map(_.size).toSeq)
    assertFalse(combined.preferredLocations(combined.partitions(0)).isEmpty)
  }
}
