/*
 * Collects written bytes in a list of ByteBuffer chunks taken from chunks. When no chunk is
 * available, it falls back to exactly-sized heap buffers and sets ringBuffer.overcommit. With
 * zipInProcess on, each time a new chunk is needed and more than minZipProcessSize raw bytes sit
 * after zippedPosition, those bytes are streamed into zos and bos's contents are written back over
 * them. The chunks they filled are returned to chunks. If a pass does not shrink the data,
 * compression stays off for the rest of the stream.
 */
package org.apache.spark.shuffle

import java.io.OutputStream
import java.nio.ByteBuffer

import scala.collection.mutable.ArrayBuffer

import org.apache.spark.Logging
import org.apache.spark.shuffle.MemoryManager._

import it.unimi.dsi.fastutil.io.FastByteArrayOutputStream

class ByteBuffersOutputStream(
  val chunks: Chunks,
  val ringBuffer: ShuffleRingBuffer,
  var zipInProcess: Boolean,
  zos: OutputStream,
  bos: FastByteArrayOutputStream,
  rb: ReadBuffer) extends OutputStream with Logging {
  if (zipInProcess) {
    assert(zos != null)
    assert(bos != null)
  }
  val list = new ArrayBuffer[ByteBuffer]()
  var curr: ByteBuffer = _
  var length = 0

  // for zip.
  var zippedPosition = (0, 0) // (index of list , position)
  var unzippedLength = 0

  var readBufOffset = 0
  // Compresses the data written after zippedPosition in place; returns whether compression shrank it.
  def doZipInProcess(): Boolean = {
    assert(bos.length == 0)
    assert(rb.readBufOffset == 0)
    assert(zippedPosition._1 < list.length)
    readBufOffset = 0
    val compressList = new ArrayBuffer[ByteBuffer]()
    // Buffers after the boundary are detached in reverse order, so the loop below walks
    // compressList backwards to keep byte order.
    var i = list.length - 1
    while (i > zippedPosition._1) {
      compressList += list(i)
      list.remove(i)
      i -= 1
    }
    // Rewinding lets the compressed bytes overwrite the raw ones in place; the slice spans the raw
    // bytes up to the limit, which are all written because this runs only once curr is full.
    list(zippedPosition._1).position(zippedPosition._2) // === seek
    compressList += list(zippedPosition._1).slice() // == read
    curr = list(zippedPosition._1)
    assert(curr eq list(zippedPosition._1))
    i = compressList.length - 1
    while (i >= 0) {
      val bb = compressList(i)
      // Detached buffers are still in write mode and need flipping; the slice does not.
      if (i < compressList.length - 1) bb.flip
      spillByteBufferIfFull(bb, zos, rb)
      if (i != compressList.length - 1) {
        chunks.returnBuf(bb)
      }
      i -= 1
    }
    spillByteBufferIfFull(null, zos, rb)
    zos.flush()

    val originUnzippedLength = unzippedLength
    length -= unzippedLength
    val originZippedLength = length
    unzippedLength = 0
    writeByteArray(bos.array, 0, bos.length().toInt, true)
    bos.reset()

    // E.g. 300K raw compressed to 120K gives true; 300K to 310K gives false, and available turns
    // compression off.
    val res = (length - originZippedLength) < originUnzippedLength
    zippedPosition = (list.length - 1, curr.position)
    assert(curr eq list(list.length - 1))
    res
  }
  /**
   * Returns how many of length bytes fit in curr, taking a new chunk when curr is full, or -1 when
   * chunks refuses one.
   */
  @inline def available(length: Int, isZippedData: Boolean): Int = {
    def needMallocNewChunk(): Boolean = {
      curr == null || curr.remaining() == 0
    }
    def needCheckZipInProcess(): Boolean = {
      needMallocNewChunk() && unzippedLength > minZipProcessSize
    }
    if (!isZippedData && zipInProcess) {
      if (needCheckZipInProcess) {
        if (!doZipInProcess()) {
          zipInProcess = false
        }
      }
    }
    if (needMallocNewChunk) {
      curr = chunks.mallocChunk()
      if (curr == null) {
        return -1
      }
      list += curr
      if (curr.remaining() < length) curr.remaining() else length
    } else {
      if (curr.remaining < length) curr.remaining() else length
    }
  }
  override def write(i: Int): Unit = {
    val av = available(1, false)
    length += 1
    unzippedLength += 1
    if (av == 1) {
      curr.put(i.asInstanceOf[Byte])
    } else {
      curr = ByteBuffer.allocate(1)
      list += curr
      curr.put(i.asInstanceOf[Byte])
      ringBuffer.overcommit = true
    }
  }

  @inline private def writeByteArray(bytes: Array[Byte], start: Int, length: Int, isZippedData: Boolean): Unit = {
    var remainLength = length
    var currStart = start
    var avLen = available(remainLength, isZippedData)
    // E.g. 100 bytes with 30 free in curr: 30 go in, then a chunk is asked for the other 70; if
    // refused, they land in a 70-byte heap buffer.
    while (avLen > 0 && remainLength > 0) {
      curr.put(bytes, currStart, avLen)
      remainLength -= avLen
      currStart += avLen
      if (remainLength > 0)
        avLen = available(remainLength, isZippedData)
      else {
        avLen = 0
      }
    }
    if (remainLength > 0) {
      curr = ByteBuffer.allocate(remainLength)
      list += curr
      curr.put(bytes, currStart, remainLength)
      ringBuffer.overcommit = true
    }
    this.length += length
    // Compressed bytes are not counted as raw, so writing them back never triggers another pass.
    if (!isZippedData)
      this.unzippedLength += length
  }

  override def write(bytes: Array[Byte], start: Int, length: Int): Unit = {
    writeByteArray(bytes, start, length, false)
  }

  def reset(): Unit = {
    list.clear()
    zippedPosition = (0, 0)
    unzippedLength = 0
    length = 0
    curr = null
  }
}
