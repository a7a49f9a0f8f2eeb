/*
 * Exercises the HDFS file system against a MiniDFSCluster run in the same process, then crawls a
 * small tree through FSTestSupport. setUp starts a one-data-node cluster under a temporary folder
 * and tearDown shuts it down. Files are written through Hadoop's FileSystem, and their FileStatus
 * values give the expected paths, dates, owner, group and permission.
 */
package crawler.common.filesystem.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crawler.common.Content;
import crawler.common.filesystem.FS;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HDFS: HDFS against an in-process MiniDFSCluster (name node and one data node on 127.0.0.1).
 */
public class HDFSTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private MiniDFSCluster cluster;
  private FileSystem dfs;

  @Before
  public void setUp() throws Exception {
    final Configuration conf = new Configuration();
    // The cluster keeps its data under the test's temporary folder, which is deleted after the
    // test.
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, this.tmp.newFolder("hdfs").getAbsolutePath());
    this.cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
    // waitActive blocks until the cluster is up, so later file operations do not race its startup.
    this.cluster.waitActive();
    this.dfs = this.cluster.getFileSystem();
  }

  @After
  public void tearDown() {
    // The null check covers a setUp that failed before the cluster was built.
    if (null != this.cluster)
      this.cluster.shutdown();
  }

  /**
   * Writes text to a new file and returns its status, which gives the fully qualified path,
   * modification time and owner.
   */
  private FileStatus write(final String path, final String text) throws Exception {
    final Path p = new Path(path);
    try (OutputStream out = this.dfs.create(p)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return this.dfs.getFileStatus(p);
  }

  /** Lists, reads and crawls a small tree through HDFS. */
  @Test
  public void readAndCrawl() throws Exception {
    // The root is the cluster's URI plus "/docs", so every ID is a full hdfs URL.
    final String root = this.dfs.getUri() + "/docs";
    final FileStatus a = write(root + "/a.txt", "alpha"), b = write(root + "/sub/b.txt", "beta!");
    final Map<String, Object> props = Collections.<String, Object>emptyMap();
    final HDFS fs = FSTestSupport.open(HDFS.class, props);

    final String aID = a.getPath().toString();
    assertTrue(fs.exists(aID));
    assertFalse(fs.exists(root + "/missing.txt"));
    assertTrue(fs.isDirectory(root + "/sub"));
    // Unlike CIFS, HDFS lists the directory without a trailing slash, after a.txt.
    assertArrayEquals(new String[] { aID, root + "/sub" }, fs.getDirectoryListing(root));
    assertEquals("a.txt", fs.getName(aID));
    // The parent is the root with no trailing slash.
    assertEquals(root, fs.getParent(aID));
    assertEquals(5, fs.getLength(aID));
    assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), fs.read(aID));
    final Map<String, FS.Metadata> metadata = fs.getMetadata(aID);
    assertEquals(a.getOwner(), metadata.get("owner").getValue());
    assertEquals(a.getGroup(), metadata.get("group").getValue());
    assertEquals(a.getPermission().toString(), metadata.get("permission").getValue());
    fs.close();

    final Map<String, Content> crawled = FSTestSupport.crawl("c10hdfs", root, HDFS.class, props);
    // Only the two files are emitted, keyed by their full paths in ID order.
    assertEquals(Arrays.asList(aID, b.getPath().toString()), Arrays.asList(crawled.keySet().toArray()));
    FSTestSupport.assertFile(crawled.get(aID), "alpha", a.getModificationTime());
    FSTestSupport.assertFile(crawled.get(b.getPath().toString()), "beta!", b.getModificationTime());
    // The crawled content carries the same owner that the cluster reports for the file.
    assertEquals(a.getOwner(), crawled.get(aID).getFieldValue("owner"));
  }
}
