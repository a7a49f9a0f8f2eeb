/*
 * Immutable record pairing a status code with expected and actual executor counts.
 */
package org.apache.spark.scheduler

case class ExecutorUpdateStatus(statusCode: Int, expectedExecutors: Int, actualExecutors: Int)
