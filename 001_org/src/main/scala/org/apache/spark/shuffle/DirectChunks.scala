package org.apache.spark.shuffle

import java.nio.ByteBuffer

/**
  * Hands out fixed-size slices of one direct buffer.
  * Note: It not thread safe, so when it use by more than one frontend,
  * Lock should be added out of the scope.
  *
  */
private class DirectChunks(_bucketNumber: Int) extends Chunks(_bucketNumber) {

  var capacity = byteBuffer.capacity()

  override def mallocChunk(): ByteBuffer = {
    if (byteBuffer == null) {
      null
    } else if (hasReturnedBuf) {
      getReturnedBuf
    } else if (position + singleChunkSize > capacity) {
      null
    } else {
      // slice() starts at the current position, so setting it first places the chunk.
      byteBuffer.position(position)
      val bb = byteBuffer.slice()
      // Caps the chunk at one size; the slice's capacity still reaches buffer end.
      bb.limit(singleChunkSize)
      position += singleChunkSize
      bb
    }
  }
}
