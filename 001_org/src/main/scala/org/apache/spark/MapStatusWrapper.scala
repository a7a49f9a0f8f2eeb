package org.apache.spark

import org.apache.spark.scheduler.MapStatus

/**
 * A wrapper holding an Array[MapStatus] together with the bucket total and bucket sizes.
 */
case class MapStatusWrapper(var ms: Array[MapStatus],var bucketTotal: Long = -1, var bucketSize:Array[Long] = null)
