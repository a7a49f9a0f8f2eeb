/*
 * Makes a NextIterator stop once its task is interrupted: hasNext closes the iterator, then throws
 * TaskKilledException.
 */
package org.apache.spark.util

import org.apache.spark.{TaskContext, TaskKilledException}

private[spark] abstract class InterruptableNextIterator[U](val context: TaskContext) extends NextIterator[U] {
  override def hasNext: Boolean = {
    if (context.isInterrupted) {
      closeIfNeeded()
      throw new TaskKilledException()
    }

    super.hasNext
  }
}
