/*
 * Fieldless singleton ExecMode value; as a case object it can be matched directly.
 */
package org.apache.spark.scheduler

private[spark] case object ClusterMode extends ExecMode
