package org.apache.spark.paladin

// runtime context, as a Paladin summary
case class PaladinRuntimeContext(
    paladinEnabled: Boolean,
    mapping: Seq[Int]) extends Serializable

/**
 * Disabled context with an empty mapping, for when Paladin is off.
 */
object NoPaladinRuntimeContext extends PaladinRuntimeContext(false, Nil)
