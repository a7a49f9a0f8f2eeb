/*
 * Tests StringRadixTrie by putting keys that share prefixes, then checking that lookups and
 * overwrites work and that strings never put return null.
 */
package org.apache.spark.util.collection

import java.util.UUID

import org.junit.Assert._
import org.junit.Test

class StringRadixTrieTest {

  @Test def putThenGetFindsEveryKey(): Unit = {
    val trie = new StringRadixTrie
    val keys = Seq("app", "apple", "application", "Banana", "BAND", "b.x-y_z") ++
      (1 to 500).map(_ => UUID.randomUUID().toString)
    keys.zipWithIndex.foreach { case (k, i) => trie.put(k, i.toString) }
    keys.zipWithIndex.foreach { case (k, i) => assertEquals(i.toString, trie.get(k)) }
    trie.put("apple", "fruit")
    assertEquals("fruit", trie.get("apple"))
    assertNull(trie.get("applications"))
  }

  @Test def innerPrefixIsNotAKey(): Unit = {
    val trie = new StringRadixTrie
    trie.put("abc", "1")
    trie.put("abd", "2")
    // "ab" starts both stored keys but was never put itself, so the lookup must return null.
    assertNull(trie.get("ab"))
    assertNull(trie.get(""))
  }
}
