/*
 * Checked exception for invalid configuration that maps each bad property name to its message,
 * built from either one pair or a whole map; validateAllConfig merges these maps across
 * components.
 */
package crawler.common.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration is invalid; carries one message per (unprefixed) property name.
 */
public class CrawlConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  private final Map<String, String> propToMsg;

  public CrawlConfigException(final String prop, final String msg) {
    this(prop, msg, null);
  }

  public CrawlConfigException(final String prop, final String msg, final Throwable cause) {
    super(prop + ": " + msg, cause);
    // The message text is "prop: msg" and the map holds exactly that one entry.
    this.propToMsg = Collections.singletonMap(prop, msg);
  }

  public CrawlConfigException(final Map<String, String> propToMsg) {
    super(String.valueOf(propToMsg));
    // Copied in insertion order and made read-only, so later changes to the caller's map have no
    // effect; the message is the map's toString.
    this.propToMsg = Collections.unmodifiableMap(new LinkedHashMap<String, String>(propToMsg));
  }

  public Map<String, String> getPropertyToMessageMap() {
    return this.propToMsg;
  }
}
