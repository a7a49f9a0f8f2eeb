/*
 * Registers one gauge, under a source named after the application, that reports executor status as
 * statusCode:expectedExecutors:actualExecutors and is recomputed on each read.
 */
package org.apache.spark

import com.codahale.metrics.{Gauge, MetricRegistry}

import org.apache.spark.metrics.source.Source
import org.apache.spark.scheduler.TaskSchedulerImpl

private[spark] class SparkContextSource(sc: SparkContext) extends Source {
  override val metricRegistry = new MetricRegistry()

  override val sourceName = "%s.SparkContext".format(sc.appName)

  // Gauge for executor status
  metricRegistry.register(MetricRegistry.name("status", "ExecutorStatus"), new Gauge[String] {
    override def getValue: String = {
      // The cast requires the task scheduler to be a TaskSchedulerImpl; any other scheduler throws
      // ClassCastException when the gauge is read.
      val executorStatus = sc.taskScheduler.asInstanceOf[TaskSchedulerImpl].backend.getExecutorStatus
      val statusStr = executorStatus.statusCode + ":" + executorStatus.expectedExecutors + ":" + executorStatus.actualExecutors;
      return statusStr
    }
  })
}
