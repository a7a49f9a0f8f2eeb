/*
 * Maps a file name to a file under one of several local directories, which are placed on a ring
 * keyed 0 to n-1 in collection order. Both lookups hash the name to a starting slot and to a
 * two-hex-digit subdirectory. They then walk the ring forward from that slot and wrap to its
 * start, so reads probe the directories in the same order that writes choose them.
 */
package org.apache.spark.storage

import java.io.File

import org.apache.spark.Logging
import org.apache.spark.util.Utils

private[storage] class ConsistentDirectoryManager(
    dirs: java.util.Collection[LocalDir],
    subDirsPerLocalDir: Int) extends Logging {

  private val MAX_DIRS_SIZE = dirs.size

  private def initDirCircle(dirs: java.util.Collection[LocalDir]): java.util.TreeMap[Int, LocalDir] = {
    val dirsCircle = new java.util.TreeMap[Int, LocalDir]
    val it = dirs.iterator()
    while(it.hasNext)
      // Keys are consecutive insertion positions, matching the range that hashLocation produces.
      dirsCircle.put(dirsCircle.size, it.next())
    dirsCircle
  }

  private val circle: java.util.TreeMap[Int, LocalDir] = initDirCircle(dirs)

  private def hashLocation(filename: String): Int = Utils.nonNegativeHash(filename) % MAX_DIRS_SIZE

  private def genFile(dirStatus: LocalDir, subDirPath: String, filename: String): File =
    new File(dirStatus.path, "%s%c%s".format(subDirPath, File.separatorChar, filename))

  def getDirForWrite(filename: String): File = {
    // Returning here also keeps hashLocation from taking a modulus by zero.
    if(circle.isEmpty){
      return null
    }
    val hash = hashLocation(filename)
    // For example, a hash of 70 with 3 dirs and 64 subdirectories starts at slot 1 and uses
    // subdirectory "06".
    val subDir = "%02x".format(Utils.nonNegativeHash(filename) % subDirsPerLocalDir)
    val tailMap = circle.tailMap(hash)
    val tailIter = tailMap.values().iterator()
    var iLocalDir: LocalDir = null
    while(tailIter.hasNext && iLocalDir == null){
      val nextDir = tailIter.next()
      // Non-writable directories are skipped, so a write may land past its hashed slot.
      if(nextDir.writable){
        iLocalDir = nextDir
      }
    }
    // Wrap around to the start of the circle
    if (iLocalDir == null) {
      // Only the slots below the start slot are still unvisited.
      var tries = circle.size - tailMap.size
      val iter = circle.values().iterator()
      while (iLocalDir == null && tries > 0){
        tries -= 1
        val nextDir = iter.next()
        if (nextDir.writable)
          iLocalDir = nextDir
      }
    }
    if (iLocalDir == null)
      throw new Exception("None of local directories on this executor is writable.")
    genFile(iLocalDir, subDir, filename)
  }

  /**
   * Tries every directory, writable or not, and returns the first path that exists, or null if
   * none does.
   */
  def getDirForRead(filename: String): File = {
    if(circle.isEmpty){
      return null
    }
    val hash = hashLocation(filename)
    val subDir = "%02x".format(Utils.nonNegativeHash(filename) % subDirsPerLocalDir)
    val tailMap = circle.tailMap(hash)
    val tailIter = tailMap.values().iterator()
    while(tailIter.hasNext) {
      val nextDir = tailIter.next()
      val file = genFile(nextDir, subDir, filename)
      if(file.exists()){
        return file
      }
    }
    // Wrap around to the start of the circle
    val iter = circle.values().iterator()
    (1 to (circle.size - tailMap.size)).foreach(i => {
      val nextDir = iter.next()
      val file = genFile(nextDir, subDir, filename)
      if(file.exists()){
        return file
      }
    })
    return null
  }
}
