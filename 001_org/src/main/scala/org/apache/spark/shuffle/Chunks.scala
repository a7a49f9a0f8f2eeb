/*
 * Base class that hands out fixed-size chunks of one MemoryManager buffer, with the chunk size
 * chosen from the bucket count. Subclasses advance position as they hand out chunks, returned
 * chunks are queued for reuse, and reset or close rewind or free the buffer.
 */
package org.apache.spark.shuffle

import java.nio.ByteBuffer
import java.util

abstract class Chunks(val bucketNumber: Int) {
  var byteBuffer: ByteBuffer = MemoryManager.malloc()
  var position: Int = 0
  val singleChunkSize = {
    // Only suggestions outside the min and max bounds are clamped; any in-range value still gives
    // the default size.
    val bucketSizeSuggest = MemoryManager.ringbufferSize / bucketNumber / 10
    if (bucketSizeSuggest > MemoryManager.maxChunkSize) {
      MemoryManager.maxChunkSize
    } else if (bucketSizeSuggest < MemoryManager.minChunkSize) {
      MemoryManager.minChunkSize
    } else {
      MemoryManager.defaultChunkSize
    }
  }
  val returnedBuf = new util.LinkedList[ByteBuffer]

  def hasReturnedBuf = {
    returnedBuf.size() > 0
  }

  def getReturnedBuf = {
    val buffer = returnedBuf.poll
    buffer.position(0)
    buffer.limit(singleChunkSize)
    buffer
  }

  def returnBuf(buf: ByteBuffer) = {
    returnedBuf.add(buf)
  }

  def mallocChunk(): ByteBuffer

  def close() = {
    if (byteBuffer != null) {
      MemoryManager.free(byteBuffer)
      byteBuffer = null
    }
  }

  def reset() = {
    position = 0
    returnedBuf.clear()
  }
}
