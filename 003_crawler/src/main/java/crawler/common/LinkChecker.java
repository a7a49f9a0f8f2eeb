package crawler.common;

import crawler.common.util.LRUCache;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether a link may become a crawl candidate: it must lie in the tree of the start links (if tree regexes
 * are set), must not have an excluded extension or match an exclusive regex, and must have an included extension
 * (or none at all, as directories have) and match an inclusive regex when such are set.
 */
public class LinkChecker {

  private static final Logger LOG = LoggerFactory.getLogger(LinkChecker.class);

  private static final String ANY_SCHEME = "[a-zA-Z][a-zA-Z0-9+.-]*";

  private final boolean diagnosticMode;
  private final Map<String, Boolean> cache;

  private final List<String> excludeExtRegexes = new ArrayList<String>();
  private final List<String> includeExtRegexes = new ArrayList<String>();
  private final List<String> excludeRegexes = new ArrayList<String>();
  private final List<String> includeRegexes = new ArrayList<String>();
  private final List<String> treeRegexes = new ArrayList<String>();

  private volatile Pattern[][] compiled;

  public LinkChecker(final int cacheSize, final boolean diagnosticMode) {
    this.diagnosticMode = diagnosticMode;
    this.cache = Collections.synchronizedMap(new LRUCache<String, Boolean>(cacheSize));
  }

  /**
   * @param include if true, each regex also accepts links whose last path segment has no extension (directories,
   *   bare hosts), so that the crawl can descend to the included files
   */
  public static String[] makeExtRegexes(final String[] exts, final boolean include) {
    final String[] regexes = new String[exts.length];
    for (int i = 0; i < exts.length; i++) {
      final String ext = Pattern.quote(exts[i].trim().replaceFirst("^\\.", ""));
      regexes[i] = include ? 
          "(?i)^([^?#]*\\." + ext + "|[^?#]*/[^/.?#]*|" + ANY_SCHEME + "://[^/?#]*)([?#].*)?$" : 
          "(?i)^[^?#]*\\." + ext + "([?#].*)?$";
    }
    return regexes;
  }

  /**
   * @param legalSchemes "*" allows any scheme
   * @param ignoredHostPrefixes host prefixes such as "www." that do not make a host different; may be null
   * @param allowSubdomains whether sub-domains of a start link's host are in its tree
   * @param useHostAndPath whether a start link's directory path limits its tree (when there is a host)
   */
  public static String[] makeTreeRegexes(final String[] startLinks, final String[] legalSchemes, 
      final String[] ignoredHostPrefixes, final boolean allowSubdomains, final boolean useHostAndPath) 
          throws URISyntaxException {
    final String schemeRx;
    if (null == legalSchemes || Arrays.asList(legalSchemes).contains("*"))
      schemeRx = ANY_SCHEME;
    else {
      final StringBuilder sb = new StringBuilder();
      for (final String s : legalSchemes)
        sb.append(sb.length() > 0 ? "|" : "").append(Pattern.quote(s));
      schemeRx = sb.toString();
    }
    final String[] prefixes = null == ignoredHostPrefixes ? new String[0] : ignoredHostPrefixes;
    final List<String> regexes = new ArrayList<String>();
    for (final String startLink : null == startLinks ? new String[0] : startLinks) {
      final URI u = new URI(startLink);
      final String schemePart = null == u.getScheme() ? "((?i:" + schemeRx + "):(//)?)?" : "(?i:" + schemeRx + "):";
      if (null != u.getHost()) {
        String host = u.getHost().toLowerCase();
        final StringBuilder prefixRx = new StringBuilder();
        for (final String p : prefixes) {
          if (host.startsWith(p.toLowerCase()))
            host = host.substring(p.length());
          prefixRx.append(prefixRx.length() > 0 ? "|" : "").append(Pattern.quote(p));
        }
        String path = null == u.getPath() ? "" : u.getPath();
        path = path.substring(0, path.lastIndexOf('/') + 1);
        regexes.add("^" + schemePart + "//([^/?#@]*@)?(?i:" + 
            (prefixRx.length() > 0 ? "(" + prefixRx + ")?" : "") + 
            (allowSubdomains ? "([^/?#@:]*\\.)?" : "") + Pattern.quote(host) + ")(:\\d+)?" + 
            (useHostAndPath && !path.isEmpty() ? Pattern.quote(path) + ".*" : "([/?#].*)?") + "$");
      }
      else {
        String path = null == u.getPath() ? u.getSchemeSpecificPart() : u.getPath();
        if (path.length() > 1 && path.endsWith("/"))
          path = path.substring(0, path.length() - 1);
        regexes.add("^" + (null == u.getScheme() ? schemePart : schemePart + "(//)?") + Pattern.quote(path) + 
            ("/".equals(path) ? ".*" : "([/?#].*)?") + "$");
      }
    }
    return regexes.toArray(new String[regexes.size()]);
  }

  public void addExcludeExtRegexes(final String[] regexes) {
    this.excludeExtRegexes.addAll(Arrays.asList(regexes));
  }

  public void addIncludeExtRegexes(final String[] regexes) {
    this.includeExtRegexes.addAll(Arrays.asList(regexes));
  }

  public void addExcludeRegexes(final String[] regexes) {
    this.excludeRegexes.addAll(Arrays.asList(regexes));
  }

  public void addIncludeRegexes(final String[] regexes) {
    this.includeRegexes.addAll(Arrays.asList(regexes));
  }

  public void addTreeRegexes(final String[] regexes) {
    this.treeRegexes.addAll(Arrays.asList(regexes));
  }

  public void compile() {
    this.compiled = new Pattern[][] { compile(this.treeRegexes), compile(this.excludeExtRegexes), 
        compile(this.includeExtRegexes), compile(this.excludeRegexes), compile(this.includeRegexes) };
    this.cache.clear();
  }

  private static Pattern[] compile(final List<String> regexes) {
    final Pattern[] p = new Pattern[regexes.size()];
    for (int i = 0; i < p.length; i++)
      p[i] = Pattern.compile(regexes.get(i));
    return p;
  }

  public boolean isLegalLink(final String link) {
    final Pattern[][] c = this.compiled;
    if (null == c)
      throw new IllegalStateException("LinkChecker not compiled");
    final Boolean cached = this.cache.get(link);
    if (null != cached)
      return cached;
    final String reason;
    if (c[0].length > 0 && !find(c[0], link))
      reason = "outside the tree of the start links";
    else if (find(c[1], link))
      reason = "excluded extension";
    else if (c[2].length > 0 && !find(c[2], link))
      reason = "not an included extension";
    else if (find(c[3], link))
      reason = "matches an exclusive regex";
    else if (c[4].length > 0 && !find(c[4], link))
      reason = "matches no inclusive regex";
    else
      reason = null;
    if (null != reason && this.diagnosticMode)
      LOG.info("Illegal link: [ {} ] reason: {}", link, reason);
    this.cache.put(link, null == reason);
    return null == reason;
  }

  private static boolean find(final Pattern[] patterns, final String link) {
    for (final Pattern p : patterns)
      if (p.matcher(link).find())
        return true;
    return false;
  }

  public void clearCaches() {
    this.cache.clear();
  }

  @Override
  public String toString() {
    return "treeRegexes=" + this.treeRegexes + "\nexcludeExtRegexes=" + this.excludeExtRegexes + 
        "\nincludeExtRegexes=" + this.includeExtRegexes + "\nexcludeRegexes=" + this.excludeRegexes + 
        "\nincludeRegexes=" + this.includeRegexes;
  }
}
