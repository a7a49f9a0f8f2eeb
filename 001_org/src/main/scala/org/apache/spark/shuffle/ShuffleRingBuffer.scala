/*
 * Owns one chunk pool that every stream it creates shares, and spills a stream's chunks to a file.
 * initialize must supply the compressing stream and its byte-array sink before spill runs. Bytes
 * up to zippedPosition are copied raw, and the rest pass through zos into bos, which is then
 * written to the file.
 */
package org.apache.spark.shuffle

import java.io.{FileOutputStream, OutputStream}

import it.unimi.dsi.fastutil.io.FastByteArrayOutputStream

import scala.collection.mutable.ArrayBuffer
/**
  * Hands out output streams backed by chunks of a pre-allocated buffer
  * and spills their content to files.
  */
class ShuffleRingBuffer(val bucketNumber: Int,
    onHeap: Boolean = MemoryManager.onHeap) {

  val zipInProcess = MemoryManager.zipInProcess
  var zos: OutputStream = null
  var bos: FastByteArrayOutputStream = null
  val byteBufferOutputStreamManager = new ArrayBuffer[ByteBuffersOutputStream]
  var overcommit = false

  def initialize(zos: OutputStream, bos: FastByteArrayOutputStream) = {
    this.zos = zos
    this.bos = bos
  }
  val chunks = if (onHeap) new HeapChunks(bucketNumber) else new DirectChunks(bucketNumber)
  val rb = new ReadBuffer()

  def createOutputStream(): ByteBuffersOutputStream = {
    val bbos = new ByteBuffersOutputStream(chunks, this, zipInProcess, zos, bos, rb)
    byteBufferOutputStreamManager += bbos
    bbos
  }

  def isOvercommit = overcommit

  /**
   * Returns the bytes written to fos, counting both raw and newly compressed bytes, or zero for a
   * null or empty stream.
   */
  def spill(buffer: ByteBuffersOutputStream, fos: FileOutputStream): Int = {
    var totalLength = 0
    def flush = {
      totalLength += bos.length().toInt
      fos.write(bos.array, 0, bos.length().toInt)
      bos.reset()
    }
    // rb is staging space shared by both passes, so it must be drained before and after each pass.
    assert(rb.readBufOffset == 0)
    if (buffer != null && buffer.list.size > 0) {
      val chunks = buffer.list
      val zippedPosition = buffer.zippedPosition
      var i = 0
      while (i <= zippedPosition._1 ) {
        var originLimit = -1
        val chunk = chunks(i)
        // In the partly zipped chunk, the raw pass reads only the zipped part. For example, with
        // position 900 and zipped offset 600 it writes 600 bytes, then the limit returns to 900
        // and bytes 600 to 900 remain for zos.
        if (i == zippedPosition._1) {
          originLimit = chunk.position()
          chunk.limit(zippedPosition._2)
          chunk.position(0)
        } else {
          chunk.flip()
        }
        totalLength += MemoryManager.spillByteBufferIfFull(chunk, fos, rb)
        if (originLimit > 0) {
          assert(chunk.position() == zippedPosition._2)
          // restore the limit of the partly zipped chunk
          chunk.limit(originLimit)
        }
        i += 1
      }
      // spill the rb to fos
      totalLength += MemoryManager.spillByteBufferIfFull(null, fos, rb)
      assert(rb.readBufOffset == 0)

      // This pass starts at the partly zipped chunk, whose position already sits after its zipped
      // bytes, so only the later chunks need flip.
      i = zippedPosition._1
      while (i < chunks.size) {
        val chunk = chunks(i)
        if (i != zippedPosition._1) {
          chunk.flip()
        }
        // the not yet zipped data goes through zos
        MemoryManager.spillByteBufferIfFull(chunk, zos, rb)
        // Compressed output is written to the file once bos holds more than 64 KiB.
        if (bos.length() > 64 * 1024) {
          flush
        }
        i += 1
      }
      // spill the rb to zos
      MemoryManager.spillByteBufferIfFull(null, zos, rb)
      zos.flush()
      flush
      totalLength
    } else {
      0
    }
  }

  def reset() = {
    overcommit = false;

    var i = 0
    while (i < byteBufferOutputStreamManager.length) {
      byteBufferOutputStreamManager(i).reset()
      i += 1
    }

    chunks.reset()
  }

  def close() = {
    chunks.close()
  }

}
