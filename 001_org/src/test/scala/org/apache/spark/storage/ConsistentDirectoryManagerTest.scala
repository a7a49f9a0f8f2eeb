/*
 * Checks ConsistentDirectoryManager over three local dirs. A name writes to one hashed dir, and
 * reads find nothing before the file exists. An unwritable dir moves writes to the next dir,
 * wrapping with % 3, and a created file is then found. When no dir is writable, a write fails with
 * a message mentioning writable.
 */
package org.apache.spark.storage

import java.io.File

import scala.collection.JavaConverters._

import org.apache.spark.util.Utils
import org.junit.Assert._
import org.junit.Test

class ConsistentDirectoryManagerTest {

  @Test def writesSkipUnwritableDirsAndReadsFindTheFile(): Unit = {
    val root = Utils.createTempDir()
    val dirs = (0 until 3).map(i => new LocalDir(new File(root, "local-" + i), true))
    val manager = new ConsistentDirectoryManager(dirs.asJava, 64)
    val name = "shuffle_3_1_0.data"
    // indexWhere yields -1 if the answer lies in none of the three dirs, which the next assert
    // rules out.
    val hashed = dirs.indexWhere(d => manager.getDirForWrite(name).getPath.startsWith(d.path.getPath))
    assertTrue(hashed >= 0)
    assertNull(manager.getDirForRead(name))

    dirs(hashed).writable = false
    val file = manager.getDirForWrite(name)
    assertTrue(file.getPath.startsWith(dirs((hashed + 1) % 3).path.getPath))
    file.getParentFile.mkdirs()
    assertTrue(file.createNewFile())
    assertEquals(file, manager.getDirForRead(name))

    dirs.foreach(_.writable = false)
    try {
      manager.getDirForWrite(name)
      fail("expected no writable directory")
    } catch {
      case e: Exception => assertTrue(e.getMessage.contains("writable"))
    }
  }
}
