/*
 * Round-trips bytes through ShuffleRingBuffer for two buckets, once in direct memory and once on
 * the heap. Records go round-robin into the two bucket streams and into plain copies. Whenever the
 * ring is overcommitted, both buckets are spilled to one file and the ring is reset, keeping each
 * spill's (offset, length) per bucket. Each bucket's segments are then read back in order,
 * decompressed as one stream and compared with its copy.
 */
package org.apache.spark.shuffle

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileOutputStream, RandomAccessFile}
import java.nio.ByteBuffer

import scala.collection.mutable.ArrayBuffer

import it.unimi.dsi.fastutil.io.FastByteArrayOutputStream
import org.apache.spark.LocalSpark
import org.apache.spark.io.LZFCompressionCodec
import org.apache.spark.util.Utils
import org.junit.Assert._
import org.junit.Test

class ShuffleRingBufferTest {

  /** Writes records to two buckets, spilling whenever the ring is over-committed, then reads
   *  each bucket's segments back through the codec. */
  private def roundTrip(onHeap: Boolean): Unit = {
    val codec = new LZFCompressionCodec(LocalSpark.sc.getConf)
    // the buffer MemoryManager.malloc hands out when spark.shuffle.ring.buffer.onheap is set
    if (onHeap) MemoryManager.cache.addFirst(ByteBuffer.allocate(MemoryManager.ringbufferSize))
    val bos = new FastByteArrayOutputStream(128 * 1024)
    val ring = new ShuffleRingBuffer(2, onHeap)
    ring.initialize(codec.compressedOutputStream(bos), bos)
    val streams = Array.fill(2)(ring.createOutputStream())
    val expected = Array.fill(2)(new ByteArrayOutputStream())
    val segments = Array.fill(2)(new ArrayBuffer[(Long, Int)]())
    val file = File.createTempFile("ring", ".data")
    file.deleteOnExit()
    val fos = new FileOutputStream(file)
    var fileOffset = 0L
    var spills = 0
    var zippedInPlace = false
    def spillAll(): Unit = {
      // Notes whether any stream had a zippedPosition other than (0, 0) at spill time; once true,
      // the flag stays true.
      zippedInPlace ||= streams.exists(_.zippedPosition != ((0, 0)))
      for (b <- 0 until 2) {
        // spill returns the bytes written for the bucket. A zero-length spill adds no segment, so
        // a bucket's segments stay in file order with no gaps in fileOffset.
        val len = ring.spill(streams(b), fos)
        if (len > 0) {
          segments(b) += ((fileOffset, len))
          fileOffset += len
        }
      }
      ring.reset()
      spills += 1
    }
    // The fixed seed 7 keeps the data, and so the spill points, the same on every run.
    val rnd = new scala.util.Random(7)
    for (i <- 0 until 150000) {
      val record = "record-%d-%d;".format(i, rnd.nextInt(1000)).getBytes("UTF-8")
      streams(i % 2).write(record)
      expected(i % 2).write(record)
      if (ring.isOvercommit) spillAll()
    }
    // The final spill picks up whatever was written after the last overcommit.
    spillAll()
    fos.close()
    ring.close()
    // Cleared so the heap buffer added above is not left for later tests.
    if (onHeap) MemoryManager.cache.clear()
    assertTrue(spills > 1)
    assertTrue(zippedInPlace)

    val raf = new RandomAccessFile(file, "r")
    try {
      for (b <- 0 until 2) {
        val zipped = new ByteArrayOutputStream()
        segments(b).foreach { case (start, len) =>
          val buf = new Array[Byte](len)
          raf.seek(start)
          raf.readFully(buf)
          zipped.write(buf)
        }
        val unzipped = new ByteArrayOutputStream()
        Utils.copyStream(codec.compressedInputStream(new ByteArrayInputStream(zipped.toByteArray)),
          unzipped, closeStreams = true)
        assertArrayEquals(expected(b).toByteArray, unzipped.toByteArray)
      }
      // The repetitive records are expected to compress to less than half their raw size.
      assertTrue(file.length() < expected.map(_.size).sum / 2)
    } finally {
      raf.close()
    }
  }

  @Test def directRingSpillsCompressedBuckets(): Unit = roundTrip(onHeap = false)

  @Test def heapRingSpillsCompressedBuckets(): Unit = roundTrip(onHeap = true)
}
