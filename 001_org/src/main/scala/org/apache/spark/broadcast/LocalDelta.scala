/*
 * A Delta that already holds its value locally and ignores any merge function.
 */
package org.apache.spark.broadcast

import scala.reflect.ClassTag

class LocalDelta[T, D](@transient v:T)(implicit tagT: ClassTag[T], tagD: ClassTag[D]) extends Delta[T, D](null.asInstanceOf[D], -1, null) {

	override def value(merge:(T, D) => T = null) = v

}
