/*
 * IOException subtype, built from a message only, signalling that an iterator timed out.
 */
package org.apache.spark.util.timeoutiter

import java.io.IOException

class IteratorTimeoutException(msg: String) extends IOException(msg) {
}
