package org.apache.spark.storage

/**
 * Block holding the base value of delta broadcast id. Its name "test_deltabroadcastbase_<id>" is
 * one that BlockId.apply parses, and unlike a BroadcastBlockId it is not removed together with
 * the ordinary broadcast of the same number.
 */
class DeltaBroadcastBaseBlockId(val deltaId: Int) extends TestBlockId("deltabroadcastbase_" + deltaId)
