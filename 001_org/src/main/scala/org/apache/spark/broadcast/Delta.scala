package org.apache.spark.broadcast

import org.apache.spark.storage.DeltaBroadcastBaseBlockId

import scala.reflect.ClassTag

/**
 * Holds a delta against the base value of a delta broadcast.
 * The value is computed lazily by applying a merge function to the base and the delta.
 */
class Delta[T, D](delta: D, id: Int, blockId: DeltaBroadcastBaseBlockId)(
  implicit tagT: ClassTag[T], tagD: ClassTag[D]
) extends Serializable {

  private def initializeBase {
    if(null == this._base) {
      // A base already pooled under this id is reused; otherwise it is read from the block manager
      // and pooled.
      if (DeltaBroadcast.deltaBroadcastPool.containsKey(id)) {
        this._base = (DeltaBroadcast.deltaBroadcastPool.get(id)).asInstanceOf[T]
      }else {
        this._base = DeltaBroadcast.readFromBlockManager[T](blockId)
        DeltaBroadcast.deltaBroadcastPool.put(id, this._base)
      }
    }
  }

  private var _base:T  = _

  @volatile var _value:T   = _

  /**
   * The merge runs once per instance; later calls return the cached result and ignore the merge
   * passed.
   */
  def value(merge:(T, D) => T): T = {
    if(null == _value) {
      synchronized{
        if(null == _value) {
          initializeBase
          this._value = merge(this._base, this.delta)
        }
      }
    }
    this._value
  }

}
