/*
 * Immutable operation node pairing an integer id with a sequence of detail strings.
 */
package org.apache.spark.ui.scope

private[ui] case class RDDOperationDetails(
                                            id: Int,
                                            details: Seq[String]) extends OperationNode
