/*
 * Holds one crawl's configuration: a copy of the global properties, a Key (component class plus
 * its own properties) for each pipeline component, and four volatile slots for the refresh policy,
 * splitter, link checker and link rewriter, which are set after construction. Property reads fall
 * back to defaults declared through Property annotations; these are read by reflection once per
 * class and cached in a shared map. Components see the configuration through a View, which joins
 * their own properties with the globals. validateAllConfig creates each configured component class
 * and asks it to check its View, merging every property error into one CrawlConfigException.
 */
package crawler.common.config;

import crawler.Crawler;
import crawler.common.Component;
import crawler.common.ComponentInitException;
import crawler.common.LinkChecker;
import crawler.common.LinkRewriter;
import crawler.common.config.annotations.Property;
import crawler.common.refresh.RefreshPolicy;
import crawler.common.splitter.Splitter;
import crawler.control.CrawlController;
import crawler.crawldb.Store;
import crawler.emit.Emitter;
import crawler.fetch.Fetcher;
import crawler.parse.Parser;
import crawler.transform.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration of one crawl: global properties (declared on {@link Crawler}), one {@link Key} per component
 * (its class and its own properties), and the link-checker, link-rewriter, refresh-policy and splitter that the
 * crawl-controller sets up from them.
 * <p>
 * An unset or null property reads as its declared default; a default of "__EMPTY__" reads as null.
 */
public class CrawlConfig {

  /**
   * Shared by all CrawlConfig instances and keyed by class; a concurrent map, so lookups and puts
   * from several threads need no lock.
   */
  private static final Map<Class<?>, Map<String, Object>> DEFAULTS = new ConcurrentHashMap<Class<?>, Map<String, Object>>();

  private final String id;
  private final Map<String, Object> globals;
  private final Key<Store> crawlDBStoreKey;
  private final Key<CrawlController> crawlControllerKey;
  private final Key<Fetcher> fetcherKey;
  private final Key<Parser> parserKey;
  private final List<Key<Transformer>> transformerKeys;
  private final List<Key<Emitter>> emitterKeys;

  /**
   * Volatile so that a policy, splitter, checker or rewriter set on one thread is visible to the
   * crawl threads that read it later.
   */
  private volatile RefreshPolicy refreshPolicy;
  private volatile Splitter splitter;
  private volatile LinkChecker linkChecker;
  private volatile LinkRewriter linkRewriter;

  /**
   * @param parserKey null if there is no parser
   * @param transformerKeys null if there are no transformers
   */
  public CrawlConfig(final String id, final Map<String, Object> globals, final Key<Store> crawlDBStoreKey,
      final Key<CrawlController> crawlControllerKey, final Key<Fetcher> fetcherKey, final Key<Parser> parserKey,
      final List<Key<Transformer>> transformerKeys, final List<Key<Emitter>> emitterKeys) {
    this.id = id;
    // The caller's map is copied, so later changes to it do not reach this configuration; null
    // becomes an empty map.
    this.globals = null == globals ? new HashMap<String, Object>() : new HashMap<String, Object>(globals);
    this.crawlDBStoreKey = crawlDBStoreKey;
    this.crawlControllerKey = crawlControllerKey;
    this.fetcherKey = fetcherKey;
    this.parserKey = parserKey;
    // Stored as given and may stay null; validateAllConfig checks for null before looping over it.
    this.transformerKeys = transformerKeys;
    // Null becomes an empty list, so the emitter loop in validateAllConfig needs no null check.
    this.emitterKeys = null == emitterKeys ? new ArrayList<Key<Emitter>>() : emitterKeys;
  }

  public String getID() {
    return this.id;
  }

  public Key<Store> getCrawlDBStoreConfigKey() {
    return this.crawlDBStoreKey;
  }

  public Key<CrawlController> getCrawlControllerConfigKey() {
    return this.crawlControllerKey;
  }

  public Key<Fetcher> getFetcherConfigKey() {
    return this.fetcherKey;
  }

  public Key<Parser> getParserConfigKey() {
    return this.parserKey;
  }

  public List<Key<Transformer>> getTransformerConfigKeys() {
    return this.transformerKeys;
  }

  public List<Key<Emitter>> getEmitterConfigKeys() {
    return this.emitterKeys;
  }

  public String getGlobalString(final String prop) {
    return toStr(getGlobal(prop));
  }

  public String[] getGlobalStringArray(final String prop) {
    return toStrArray(getGlobal(prop));
  }

  /**
   * Numbers are cut to int with intValue, e.g. a Double 2.7 gives 2; strings are trimmed and
   * parsed, so " 8 " gives 8 and "abc" throws NumberFormatException. Null and the EMPTY marker
   * fall through to IllegalArgumentException.
   */
  public int getGlobalInteger(final String prop) {
    final Object v = getGlobal(prop);
    if (v instanceof Number)
      return ((Number) v).intValue();
    if (v instanceof String && !Property.EMPTY.equals(v))
      return Integer.parseInt(((String) v).trim());
    throw new IllegalArgumentException("No integer value for property '" + prop + "': " + v);
  }

  /**
   * Strings go through Boolean.parseBoolean, so any text other than a case-insensitive "true"
   * reads as false rather than failing; only null, the EMPTY marker or another type throws.
   */
  public boolean getGlobalBoolean(final String prop) {
    final Object v = getGlobal(prop);
    if (v instanceof Boolean)
      return (Boolean) v;
    if (v instanceof String && !Property.EMPTY.equals(v))
      return Boolean.parseBoolean(((String) v).trim());
    throw new IllegalArgumentException("No boolean value for property '" + prop + "': " + v);
  }

  private Object getGlobal(final String prop) {
    final Object v = this.globals.get(prop);
    // A null or absent global falls back to the default declared on the Crawler class, which is
    // itself null when the property has no default.
    return null != v ? v : defaults(Crawler.class).get(prop);
  }

  /**
   * Validates the global properties and every component's properties, collecting all messages.
   */
  public void validateAllConfig() throws CrawlConfigException, ComponentInitException {
    // Insertion order keeps the messages in validation order: globals, store, controller, fetcher,
    // parser, transformers, then emitters.
    final Map<String, String> errors = new LinkedHashMap<String, String>();
    // The globals are wrapped in a Key for the Crawler class, so Crawler checks its own properties
    // the same way any component does.
    validate(new Key<Crawler>(Crawler.class, this.globals), errors);
    // No null check here: a missing store, controller or fetcher makes validate throw
    // ComponentInitException, which aborts before any collected messages are reported.
    validate(this.crawlDBStoreKey, errors);
    validate(this.crawlControllerKey, errors);
    validate(this.fetcherKey, errors);
    if (null != this.parserKey)
      validate(this.parserKey, errors);
    if (null != this.transformerKeys)
      for (final Key<Transformer> k : this.transformerKeys)
        validate(k, errors);
    for (final Key<Emitter> k : this.emitterKeys)
      validate(k, errors);
    // Thrown only after every component has run, so one exception reports all bad properties; when
    // two components report the same property name, the later message replaces the earlier one.
    if (!errors.isEmpty())
      throw new CrawlConfigException(errors);
  }

  private <T extends Component<T>> void validate(final Key<T> key, final Map<String, String> errors)
      throws ComponentInitException {
    // A missing required component is a hard failure, not a collected message.
    if (null == key)
      throw new ComponentInitException("A required component is not configured");
    final T component;
    try {
      // Needs an accessible no-argument constructor; this instance is used only to call
      // validateConfig and is then dropped.
      component = key.getComponentClass().newInstance();
    }
    catch (InstantiationException | IllegalAccessException e) {
      throw new ComponentInitException("Cannot create " + key.getComponentClass().getName(), e);
    }
    try {
      component.validateConfig(new View<T>(key));
    }
    catch (CrawlConfigException e) {
      // Messages are merged by property name into the shared map instead of stopping at the first
      // component that fails.
      errors.putAll(e.getPropertyToMessageMap());
    }
  }

  public RefreshPolicy getRefreshPolicy() {
    return this.refreshPolicy;
  }

  public void setRefreshPolicy(final RefreshPolicy refreshPolicy) {
    this.refreshPolicy = refreshPolicy;
  }

  public Splitter getSplitter() {
    return this.splitter;
  }

  public void setSplitter(final Splitter splitter) {
    this.splitter = splitter;
  }

  /**
   * Null means no checker was set; View forwards this check to components.
   */
  public boolean hasLinkChecker() {
    return null != this.linkChecker;
  }

  public LinkChecker getLinkChecker() {
    return this.linkChecker;
  }

  public void setLinkChecker(final LinkChecker linkChecker) {
    this.linkChecker = linkChecker;
  }

  public boolean hasLinkRewriter() {
    return null != this.linkRewriter;
  }

  public LinkRewriter getLinkRewriter() {
    return this.linkRewriter;
  }

  public void setLinkRewriter(final LinkRewriter linkRewriter) {
    this.linkRewriter = linkRewriter;
  }

  static Map<String, Object> defaults(final Class<?> c) {
    // Check-then-put is not atomic, so two threads can both compute a class's map; each gets a
    // usable map and the last put remains cached.
    Map<String, Object> d = DEFAULTS.get(c);
    if (null == d) {
      try {
        d = PropertyUtil.getAllPropertyDefaults(c);
      }
      catch (PropertyException e) {
        // A declared default that cannot be parsed surfaces here as an unchecked
        // IllegalStateException wrapping the PropertyException.
        throw new IllegalStateException(e);
      }
      DEFAULTS.put(c, d);
    }
    return d;
  }

  static String toStr(final Object v) {
    // Null and the EMPTY marker both read as null; a String[] is joined with commas, e.g.
    // {"a","b"} gives "a,b" and an empty array gives ""; anything else uses toString, so Integer 5
    // gives "5".
    if (null == v || Property.EMPTY.equals(v))
      return null;
    if (v instanceof String[]) {
      final StringBuilder sb = new StringBuilder();
      for (final String s : (String[]) v)
        sb.append(sb.length() > 0 ? "," : "").append(s);
      return sb.toString();
    }
    return v.toString();
  }

  static String[] toStrArray(final Object v) {
    if (null == v || Property.EMPTY.equals(v))
      return null;
    if (v instanceof String[])
      return ((String[]) v).clone();
    if (v instanceof Collection) {
      final List<String> l = new ArrayList<String>();
      // Each element becomes String.valueOf(o), so a null element turns into the text "null".
      for (final Object o : (Collection<?>) v)
        l.add(String.valueOf(o));
      return l.toArray(new String[l.size()]);
    }
    // Any other single value becomes a one-element array; a string such as "a,b" is not split
    // here.
    return new String[] { v.toString() };
  }


  /**
   * A component: its class and its own properties.
   */
  public static class Key<T> {
    private final Class<? extends T> componentClass;
    private final Map<String, Object> properties;

    public Key(final Class<? extends T> componentClass) {
      this(componentClass, null);
    }

    public Key(final Class<? extends T> componentClass, final Map<String, Object> properties) {
      this.componentClass = componentClass;
      // Properties are copied into a read-only map, and null becomes an empty map, so
      // getProperties never returns null.
      this.properties = null == properties ? Collections.<String, Object>emptyMap() : 
        Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    public Class<? extends T> getComponentClass() {
      return this.componentClass;
    }

    public Map<String, Object> getProperties() {
      return this.properties;
    }
  }


  /**
   * What one component sees of the configuration: its own properties and the global ones.
   */
  public class View<T> {
    private final Key<T> key;

    public View(final Key<T> key) {
      this.key = key;
    }

    public Key<T> getKey() {
      return this.key;
    }

    public CrawlConfig getFullConfig() {
      // View is an inner class, so each View belongs to the CrawlConfig that created it, and this
      // returns that enclosing instance.
      return CrawlConfig.this;
    }

    public String getID() {
      return CrawlConfig.this.getID();
    }

    /** @return a property of the component itself, or its declared default */
    public String getString(final String prop) {
      final Object v = this.key.getProperties().get(prop);
      // The component's own value falls back to the default declared on the component's class
      // rather than on Crawler, so the same name can default differently per component; null and
      // the EMPTY marker become null through toStr.
      return toStr(null != v ? v : defaults(this.key.getComponentClass()).get(prop));
    }

    public String getGlobalString(final String prop) {
      return CrawlConfig.this.getGlobalString(prop);
    }

    public String[] getGlobalStringArray(final String prop) {
      return CrawlConfig.this.getGlobalStringArray(prop);
    }

    public int getGlobalInteger(final String prop) {
      return CrawlConfig.this.getGlobalInteger(prop);
    }

    public boolean getGlobalBoolean(final String prop) {
      return CrawlConfig.this.getGlobalBoolean(prop);
    }

    public boolean hasLinkChecker() {
      return CrawlConfig.this.hasLinkChecker();
    }

    public LinkChecker getLinkChecker() {
      return CrawlConfig.this.getLinkChecker();
    }
  }
}
