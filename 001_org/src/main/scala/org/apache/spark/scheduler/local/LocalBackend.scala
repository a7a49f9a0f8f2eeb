/*
 * Declares a private case class message that carries only a stage id.
 */
package org.apache.spark.scheduler.local

private case class UpdateTaskToRunningStats(stageId: Int)
