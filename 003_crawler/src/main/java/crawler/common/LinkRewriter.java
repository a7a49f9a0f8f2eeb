/*
 * Runs each link through a script function named rewriteLink and returns the script's result as a
 * string, keeping the original link when the script returns null; in diagnostic mode each link
 * that actually changed is logged with its old and new form.
 */
package crawler.common;

import crawler.common.util.ScriptFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewrites links with a configured script defining 'function rewriteLink(link) { }'; a null result keeps the link.
 */
public class LinkRewriter {

  private static final Logger LOG = LoggerFactory.getLogger(LinkRewriter.class);

  private final ScriptFunction function;
  private final boolean diagnosticMode;

  public LinkRewriter(final String script, final boolean diagnosticMode) throws ComponentInitException {
    this.function = new ScriptFunction(script, "rewriteLink");
    this.diagnosticMode = diagnosticMode;
  }

  public String rewriteLink(final String link) {
    final Object r = this.function.call(link);
    // A non-null result of any type is turned into text with toString, while null leaves the input
    // as it was, so nothing is logged.
    final String rewritten = null == r ? link : r.toString();
    if (this.diagnosticMode && !rewritten.equals(link))
      LOG.info("Rewrote link: [ {} -> {} ]", link, rewritten);
    return rewritten;
  }
}
