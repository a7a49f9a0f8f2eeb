/*
 * Fieldless singleton ExecMode value; as a case object its toString is its name.
 */
package org.apache.spark.scheduler

private[spark] case object LocalMRMode extends ExecMode
