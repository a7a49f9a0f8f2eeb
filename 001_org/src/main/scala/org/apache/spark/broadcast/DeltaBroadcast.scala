/*
 * Keeps a base value together with functions that compute and apply differences, and publishes
 * differences against that base. With serialization requested, createDelta stores the base once in
 * the local block manager and broadcasts a Delta built from makeDelta applied to the base and the
 * new value. Without it, the new value is only wrapped locally. On any copy, value finds the base
 * through a pool shared by the whole process and keyed by id, and reads the block manager only
 * when the pool has no entry.
 */
package org.apache.spark.broadcast

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import scala.reflect.ClassTag

import org.apache.spark.{Logging, SparkEnv, SparkContext}
import org.apache.spark.storage._

class DeltaBroadcast[T: ClassTag, D: ClassTag](@transient sc:SparkContext, @transient val v: T,
    @transient private[spark] val makeDelta: (T, T) => D,
    @transient private[spark] val merge:(T, D) => T,
    val id: Int = DeltaBroadcast.deltaBroadcastId.getAndIncrement())
    extends Serializable with Logging {

  /**
   * Built from id alone, so every copy of the object addresses the same stored block.
   */
  private val blockId = new DeltaBroadcastBaseBlockId(id)

  /**
   * Stops createDelta from writing the base more than once.
   */
  @transient private var isDataExists: Boolean = false
  @transient private var _value: T = _

  // Resolved lazily: first from the shared pool, otherwise from the block manager
  private[spark] def value: T = {
    // Both fields are transient, so a deserialized copy starts with null here.
    if (_value == null) {
      if (DeltaBroadcast.deltaBroadcastPool.containsKey(id)) {
        _value = DeltaBroadcast.deltaBroadcastPool.get(id).asInstanceOf[T]
      } else {
        _value = DeltaBroadcast.readFromBlockManager[T](blockId)
        // Caches the block, so later instances with this id skip the read.
        DeltaBroadcast.deltaBroadcastPool.put(id, _value)
      }
    }

    _value
  }

  def createDelta(o:T, needSerde: Boolean): Broadcast[Delta[T, D]] = {
    // sc is transient and is null on copies, so only the creating instance can make deltas.
    assert(sc != null)
    if (needSerde) {
      if (!isDataExists) {
        DeltaBroadcast.writeToBlockManager[T](v, blockId)
        isDataExists = true
      }
      sc.broadcast(new Delta[T, D](makeDelta(v, o),
                               id, blockId))
    } else {
      new LocalBroadcast[Delta[T, D]](new LocalDelta[T, D](o))
    }
  }
}

private[spark] object DeltaBroadcast extends Serializable {

  def apply[T: ClassTag, D: ClassTag](
      v: T,
      sc: SparkContext,
      makeDelta:(T, T) => D,
      merge:(T, D) => T): DeltaBroadcast[T, D] = {
      new DeltaBroadcast[T, D](sc, v, makeDelta, merge)
  }

  val deltaBroadcastId = new AtomicInteger(0)

  val deltaBroadcastPool = new ConcurrentHashMap[Int, Any]()

  def writeToBlockManager[T](v: T, blockId: DeltaBroadcastBaseBlockId): Unit = {
    SparkEnv.get.blockManager.putSingle(
        blockId, v, StorageLevel.MEMORY_AND_DISK, true)
  }

  def readFromBlockManager[T](blockId: DeltaBroadcastBaseBlockId): T = {
    SparkEnv.get.blockManager.get(blockId) match {
          case Some(result) =>
            // Takes the single element that putSingle stored.
            return result.data.next().asInstanceOf[T]
          case None =>
            throw new Exception("Can't find block %s".format(blockId))
        }
  }
}
