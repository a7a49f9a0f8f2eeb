/*
 * Checks LinkChecker's tree and extension rules by building checkers over a fixed start URL and
 * asking whether sample links are legal. A checker is filled with tree regexes and extension
 * regexes, then compiled before it is queried.
 */
package crawler.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Link-legality rules: tree restriction (schemes, ignored host prefixes, sub-domains, paths) and extensions.
 */
public class LinkCheckerTest {

  private static LinkChecker checker(final String[] schemes, final boolean subdomains, final boolean hostAndPath, 
      final String[] includeExts) throws Exception {
    final LinkChecker lc = new LinkChecker(100, false);
    lc.addTreeRegexes(LinkChecker.makeTreeRegexes(new String[] { "http://www.example.com/docs/index.html" }, 
        schemes, new String[] { "www." }, subdomains, hostAndPath));
    if (null != includeExts)
      lc.addIncludeExtRegexes(LinkChecker.makeExtRegexes(includeExts, true));
    lc.addExcludeExtRegexes(LinkChecker.makeExtRegexes(new String[] { "log" }, false));
    lc.compile();
    return lc;
  }

  @Test
  public void treeByHost() throws Exception {
    final LinkChecker lc = checker(new String[] { "http" }, false, false, null);
    assertTrue(lc.isLegalLink("http://example.com/other/a.html"));
    assertTrue(lc.isLegalLink("http://WWW.Example.com:8080/x"));
    assertFalse(lc.isLegalLink("https://example.com/x"));
    assertFalse(lc.isLegalLink("http://sub.example.com/x"));
    assertFalse(lc.isLegalLink("http://example.com.evil.org/x"));
    assertFalse(lc.isLegalLink("http://example.com/a.log"));
    // Scheme "*" with sub-domains allowed accepts https on sub.example.com.
    assertTrue(checker(new String[] { "*" }, true, false, null).isLegalLink("https://sub.example.com/x"));
  }

  @Test
  public void treeByHostAndPathWithIncludedExtensions() throws Exception {
    // With host and path, links must lie under /docs; the included .pdf matches "a.PDF"
    // case-insensitively, a directory link passes, and a.txt fails.
    final LinkChecker lc = checker(new String[] { "*" }, false, true, new String[] { ".pdf" });
    assertTrue(lc.isLegalLink("http://example.com/docs/a.PDF"));
    assertTrue(lc.isLegalLink("http://example.com/docs/more/"));
    assertFalse(lc.isLegalLink("http://example.com/docs/a.txt"));
    assertFalse(lc.isLegalLink("http://example.com/other/a.pdf"));
  }

  @Test
  public void treeWithoutHost() throws Exception {
    // A file URL tree without a host: the directory itself matches without its trailing slash, but
    // the sibling docs2 does not.
    final LinkChecker lc = new LinkChecker(100, true);
    lc.addTreeRegexes(LinkChecker.makeTreeRegexes(new String[] { "file:///data/docs/" }, new String[] { "*" }, null, 
        false, false));
    lc.compile();
    assertTrue(lc.isLegalLink("file:/data/docs"));
    assertTrue(lc.isLegalLink("file:/data/docs/sub/a.txt"));
    assertFalse(lc.isLegalLink("file:/data/docs2/a.txt"));
    assertFalse(lc.isLegalLink("file:/data/a.txt"));
  }
}
