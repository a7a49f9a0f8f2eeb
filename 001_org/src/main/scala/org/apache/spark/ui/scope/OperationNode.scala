/*
 * Empty marker trait that operation node types such as RDDOperationDetails extend.
 */
package org.apache.spark.ui.scope

private[ui] trait OperationNode
