/*
 * Keeps a process-wide cache of ring buffers and reads shuffle settings from the thread's SparkEnv
 * configuration. malloc reuses a cached buffer or allocates one, and free puts it back. It also
 * provides the helper that moves ByteBuffers to an OutputStream through a fixed staging buffer.
 */
package org.apache.spark.shuffle

import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.LinkedList

import scala.collection.JavaConversions.asScalaBuffer

import org.apache.spark.{ Logging, SparkEnv }

private object MemoryManager extends Logging {
  val cache = new LinkedList[ByteBuffer]()

  var ringbufferSizeMB = SparkEnv.getThreadLocal.conf.getInt("spark.shuffle.ring.buffer.mb", -1)
  val onHeap = SparkEnv.getThreadLocal.conf.getBoolean("spark.shuffle.ring.buffer.onheap", false)

  val maxMemory = Runtime.getRuntime.maxMemory
  /**
   * When unset (-1): a max heap over 30 GiB gives 256 MB, else 128 MB; e.g. a 32 GiB heap yields
   * 268435456 bytes.
   */
  val ringbufferSize = (if (ringbufferSizeMB < 0) {
    if (maxMemory / 1024 / 1024 / 1024 > 30) 256 else 128
  } else ringbufferSizeMB) * 1024 * 1024

  log.info("Initialize shuffle ringbuffer size %sMB.".format(ringbufferSize))

  // 64K
  val maxChunkSize = SparkEnv.getThreadLocal.conf.getInt("spark.shuffle.single.max.chunk.kb", 64) * 1024
  // 16K
  val minChunkSize = SparkEnv.getThreadLocal.conf.getInt("spark.shuffle.single.min.chunk.kb", 16) * 1024
  // 32K
  val defaultChunkSize = SparkEnv.getThreadLocal.conf.getInt("spark.shuffle.single.default.chunk.kb", 32) * 1024

  val zipInProcess = SparkEnv.getThreadLocal.conf.getBoolean("spark.shuffle.zip.processor", true)
  // 256K
  val minZipProcessSize = SparkEnv.getThreadLocal.conf.getInt("spark.shuffle.zip.min.size.kb", 256) * 1024

  def malloc(): ByteBuffer = {
    val b = cache.synchronized {
      if (cache.isEmpty()) {
        if (onHeap) ByteBuffer.allocate(ringbufferSize) else ByteBuffer.allocateDirect(ringbufferSize)
      } else cache.pollFirst()
    }
    b.clear
    b
  }

  def free(chunk: ByteBuffer) = cache.synchronized {
    // Identity check, so freeing one buffer twice caches it once.
    if (!asScalaBuffer(cache).exists(_ eq chunk)) cache.addLast(chunk)
  }

  /**
   * Stages bb in rb.readBuf, writes only full staging buffers and returns bytes written; null bb
   * flushes the remainder. E.g. capacity 64K, offset 60K, 10K in bb: 4K fills it, 64K is written,
   * 6K waits.
   */
  def spillByteBufferIfFull(bb: ByteBuffer, os: OutputStream, rb: ReadBuffer): Int = {
    var len = 0
    if (bb == null) {
      os.write(rb.readBuf, 0, rb.readBufOffset)
      len += rb.readBufOffset
      rb.reset
    } else
      while (bb.remaining > 0) {
        val readLength = {
          val readBufferRemaining = rb.readBufCapacity - rb.readBufOffset
          if (bb.remaining > readBufferRemaining) readBufferRemaining else bb.remaining
        }
        bb.get(rb.readBuf, rb.readBufOffset, readLength)
        rb.readBufOffset += readLength
        if (rb.readBufOffset == rb.readBufCapacity) {
          os.write(rb.readBuf, 0, rb.readBufOffset)
          len += rb.readBufOffset
          rb.readBufOffset = 0
        }
      }
    len
  }
}
