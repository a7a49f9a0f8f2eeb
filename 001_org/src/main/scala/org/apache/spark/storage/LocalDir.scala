package org.apache.spark.storage

import java.io.File

/**
 * A local directory for block files; ConsistentDirectoryManager writes only to those still
 * writable.
 */
private[spark] class LocalDir(val path: File, var writable: Boolean)
