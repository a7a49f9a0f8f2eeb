/*
 * Starts an embedded Tomcat for each test, serving a writable WebDAV servlet over a temporary
 * folder on a free loopback port, and drives WebDavFS against it. setUp records the server's base
 * URL. The test passes that URL as the WebDAV server property, both to open the file system
 * directly and to crawl through FSTestSupport. tearDown stops and destroys the server, so no test
 * sees another's files. The test writes a small tree, checks one file's properties and a directory
 * listing, crawls the tree, then deletes a file.
 */
package crawler.common.filesystem.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crawler.common.Content;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WebDAV: WebDavFS against Tomcat's WebdavServlet at http://127.0.0.1:port/dav/.
 */
public class WebDavFSTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Tomcat tomcat;
  private File docBase;
  private String server;

  @Before
  public void setUp() throws Exception {
    this.docBase = this.tmp.newFolder("dav");
    this.tomcat = new Tomcat();
    this.tomcat.setBaseDir(this.tmp.newFolder("tomcat").getPath());
    final Connector connector = new Connector();
    // Port 0 lets the operating system pick a free port; after start, getLocalPort reports the one
    // chosen.
    connector.setPort(0);
    connector.setProperty("address", "127.0.0.1");
    this.tomcat.setConnector(connector);
    final Context context = this.tomcat.addContext("/dav", this.docBase.getPath());
    final Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
    // The test creates directories, writes files and deletes one through WebDAV, so the servlet
    // must not be read-only.
    servlet.addInitParameter("readonly", "false");
    servlet.addInitParameter("listings", "true");
    context.addServletMappingDecoded("/*", "webdav");
    this.tomcat.start();
    // The trailing slash lets relative paths such as "docs/a.txt" be appended directly to form
    // full URLs.
    this.server = "http://127.0.0.1:" + connector.getLocalPort() + "/dav/";
  }

  @After
  public void tearDown() throws Exception {
    this.tomcat.stop();
    this.tomcat.destroy();
  }

  /** Writes a tree through WebDavFS, reads it back, crawls it, then deletes a file. */
  @Test
  public void writeReadCrawl() throws Exception {
    final Map<String, Object> props = Collections.<String, Object>singletonMap(WebDavFS.WEBDAV_SERVER_PROP, this.server);
    final WebDavFS fs = FSTestSupport.open(WebDavFS.class, props);
    fs.makeDirectory("docs/");
    fs.makeDirectory("docs/sub/");
    fs.write("docs/a.txt", "alpha".getBytes(StandardCharsets.UTF_8), true);
    fs.write("docs/sub/b.txt", "beta!".getBytes(StandardCharsets.UTF_8), true);

    final String a = this.server + "docs/a.txt", b = this.server + "docs/sub/b.txt";
    // Truncated to whole seconds because HTTP dates carry no milliseconds: 1700000001234 ms
    // becomes 1700000001000.
    final long aDate = new File(this.docBase, "docs/a.txt").lastModified() / 1000 * 1000;
    // a file that no listing has cached
    assertFalse(fs.isDirectory(a));
    assertEquals(5, fs.getLength(a));
    assertEquals(aDate, fs.getLastModified(a));
    assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), fs.read(a));
    assertEquals(Collections.singleton("source"), fs.getMetadata(a).keySet()); // beyond the standard DAV properties
    assertFalse(fs.exists("docs/missing.txt"));
    final String[] listing = fs.getDirectoryListing("docs/");
    Arrays.sort(listing);
    // The listing holds full URLs, with a trailing slash on the subdirectory, and only direct
    // children, so b.txt is absent. It is sorted first because listing order is not fixed.
    assertArrayEquals(new String[] { a, this.server + "docs/sub/" }, listing);

    final Map<String, Content> crawled = FSTestSupport.crawl("c10dav", this.server + "docs/", WebDavFS.class, props);
    // Compares the map's key order, so the crawl must return a before b.
    assertEquals(Arrays.asList(a, b), Arrays.asList(crawled.keySet().toArray()));
    FSTestSupport.assertFile(crawled.get(a), "alpha", aDate);
    FSTestSupport.assertFile(crawled.get(b), "beta!", new File(this.docBase, "docs/sub/b.txt").lastModified() / 1000 * 1000);

    // The delete takes the full URL, while the exists check above took a path relative to the
    // server.
    fs.delete(a);
    assertFalse(fs.exists(a));
    fs.close();
  }
}
