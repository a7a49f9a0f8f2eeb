/*
 * Exercises the CIFS file system against a live SMB share and then crawls a small tree of it
 * through FSTestSupport. setUp writes two files straight into the share's local directory, so the
 * test can compare what CIFS reports with the local files' dates and owner. The share's host,
 * name, directory and login come from smb.* system properties, with defaults used when they are
 * unset.
 */
package crawler.common.filesystem.impl;

import static crawler.CrawlTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crawler.common.Content;
import crawler.common.filesystem.FS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SMB: CIFS against the smbd that .ci/samba.sh starts on 127.0.0.1:445 (share "crawl" on a local
 * directory; the system properties smb.* point elsewhere).
 */
public class CIFSTest {

  private static final String HOST = System.getProperty("smb.host", "127.0.0.1");
  private static final String SHARE = System.getProperty("smb.share", "crawl");
  private static final File SHARE_DIR = new File(System.getProperty("smb.dir", "/tmp/crawler-smb/share"));

  private File root;

  @Before
  public void setUp() throws Exception {
    // A nanoTime suffix gives each run its own directory on the shared share.
    this.root = new File(SHARE_DIR, "c10-" + System.nanoTime());
    write(new File(this.root, "a.txt"), "alpha");
    write(new File(this.root, "sub/b.txt"), "beta!");
  }

  @After
  public void tearDown() {
    // Children are deleted before their directories, because File.delete does not remove a
    // non-empty directory.
    new File(this.root, "sub/b.txt").delete();
    new File(this.root, "sub").delete();
    new File(this.root, "a.txt").delete();
    this.root.delete();
  }

  /** Lists, reads and crawls a small tree of the share through CIFS. */
  @Test
  public void readAndCrawl() throws Exception {
    final Map<String, Object> props = new HashMap<String, Object>();
    props.put(CIFS.CIFS_HOST_PARAM, HOST + "/" + SHARE);
    props.put(CIFS.CIFS_USER_PARAM, System.getProperty("smb.user", "crawler"));
    props.put(CIFS.CIFS_PASSWORD_PARAM, System.getProperty("smb.password", "crawler"));
    final CIFS fs = FSTestSupport.open(CIFS.class, props);

    // dir ends in "/", and each file's URL is dir plus its relative path.
    final String dir = "smb://" + HOST + "/" + SHARE + "/" + this.root.getName() + "/", a = dir + "a.txt";
    final File aFile = new File(this.root, "a.txt");
    // exists accepts a path relative to the share as well as a full smb URL.
    assertTrue(fs.exists(this.root.getName() + "/a.txt"));
    assertFalse(fs.exists(dir + "missing.txt"));
    assertTrue(fs.isDirectory(dir + "sub"));
    final String[] listing = fs.getDirectoryListing(dir);
    Arrays.sort(listing);
    // Directories are listed with a trailing "/", so the sorted listing is a.txt then "sub/".
    assertArrayEquals(new String[] { a, dir + "sub/" }, listing);
    assertEquals("a.txt", fs.getName(a));
    assertEquals(dir, fs.getParent(a));
    assertEquals(5, fs.getLength(a));
    assertEquals(aFile.lastModified(), fs.getLastModified(a));
    assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), fs.read(a));
    final Map<String, FS.Metadata> metadata = fs.getMetadata(a);
    final String owner = Files.getOwner(aFile.toPath()).getName();
    // The owner reported over SMB ends with a backslash and the local owner name, so any prefix
    // before the backslash is accepted.
    assertTrue(metadata.toString(), ((String) metadata.get("owner").getValue()).endsWith("\\" + owner));
    fs.close();

    final Map<String, Content> crawled = FSTestSupport.crawl("c10smb", dir, CIFS.class, props);
    // Only the two files are emitted, not the directory, and the TreeMap from crawl yields them in
    // ID order.
    assertEquals(Arrays.asList(a, dir + "sub/b.txt"), Arrays.asList(crawled.keySet().toArray()));
    FSTestSupport.assertFile(crawled.get(a), "alpha", aFile.lastModified());
    FSTestSupport.assertFile(crawled.get(dir + "sub/b.txt"), "beta!", new File(this.root, "sub/b.txt").lastModified());
    assertEquals(metadata.get("owner").getValue(), crawled.get(a).getFieldValue("owner"));
  }
}
