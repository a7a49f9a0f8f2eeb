/*
 * Exposes a value as a Broadcast with id -1 held only in this object. Destroy and unpersist do
 * nothing.
 */
package org.apache.spark.broadcast

import scala.reflect.ClassTag

import org.apache.spark.Logging

class LocalBroadcast[T: ClassTag](@transient var value_ : T)
    extends Broadcast[T](-1) with Logging with Serializable {
  override def value: T = value_

  override protected def doDestroy(blocking: Boolean) {
  }
  override protected def doUnpersist(blocking: Boolean) {
  }
  override protected def getValue() = value_
}
