package org.apache.spark.shuffle

import java.nio.ByteBuffer

/**
  * Hands out fixed-size chunks of one heap buffer.
  * Note: It not thread safe, so when it use by more than one frontend,
  * Lock should be added out of the scope.
  *
  */
private class HeapChunks(_bucketNumber: Int) extends Chunks(_bucketNumber) {

  /**
   * array() throws unless the allocated buffer is heap-backed.
   */
  val byteArray = byteBuffer.array()
  var capacity = byteArray.length

  def mallocChunk(): ByteBuffer = {
    if (byteBuffer == null) {
      null
    } else if (hasReturnedBuf) {
      getReturnedBuf
    } else if (position + singleChunkSize > capacity) {
      null
    } else {
      // The wrapped buffer shares byteArray, starting at this offset.
      val bb = ByteBuffer.wrap(byteArray, position , singleChunkSize).slice()
      position += singleChunkSize
      bb
    }
  }
}
