/*
 * Runs one configured JavaScript source for each fetch and turns whatever it returns into crawler
 * Content. Each call binds the request values, a fresh MutableContent, the fetcher itself and one
 * map that persists across calls into a new script context. Compiled forms of the source are
 * cached by text, and evaluation is serialized on the engine behind them. init must run first so
 * the script is set, and shutdown stops any Component left in the persistent map.
 */
package crawler.fetch.impl.script;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import crawler.common.Component;
import crawler.common.Content;
import crawler.common.EmbeddedContent;
import crawler.common.MutableContent;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.common.util.Utils;
import crawler.fetch.Fetcher;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptFetcher implements Fetcher {
  private static transient Logger log = LoggerFactory.getLogger(JavascriptFetcher.class);
  @Property(title = "Script", type = Property.Type.SCRIPT) public static final String SCRIPT_PROP = "script";

  private CrawlConfig.View config;
  private String script;

  /**
   * Lives for the whole fetcher and is exposed to scripts as both "_context" and "ctx", so scripts
   * can keep state between fetches.
   */
  private ConcurrentHashMap<String,Object> context = new ConcurrentHashMap<String,Object>();
  /**
   * Keyed by script text; an entry is dropped after 24 hours without access, and its soft value
   * may be reclaimed under memory pressure, after which the next get compiles again.
   */
  private LoadingCache<String,CompiledScript> compiledScriptCache =
          CacheBuilder.newBuilder().expireAfterAccess(24, TimeUnit.HOURS).softValues()
                  .build(
                          new CacheLoader<String, CompiledScript>() {
                            @Override
                            public CompiledScript load(String script) throws Exception {
                              // When compilation is supported, each load compiles with a new
                              // engine from getNew, so each cached CompiledScript owns its engine
                              // rather than sharing a thread's engine.
                              if(JavascriptEngineFactory.isCompilable()){
                                log.info("JSEF Classloader: "+this.getClass().getClassLoader());
                                return ((Compilable) JavascriptEngineFactory.getNew()).compile(script);
                              }else{
                                return new NotReallyCompiledScript(script);
                              }
                            }
                          });

  // Fallback for engines without compilation support: evaluates the source on every call
  private static class NotReallyCompiledScript extends CompiledScript{
    private final String script;
    public NotReallyCompiledScript(String script){
      this.script = script;
    }
    /**
     * Evaluates the source on the calling thread's engine, so the lock taken in fetch is on that
     * thread's own engine.
     */
    @Override
    public Object eval(ScriptContext scriptContext) throws ScriptException {
      return JavascriptEngineFactory.get().eval(script, scriptContext);
    }

    @Override
    public ScriptEngine getEngine() {
      return JavascriptEngineFactory.get();
    }
  }

  @Override
  public void init(CrawlConfig.View<Fetcher> config){
    this.config = config;
    // Stored as given; validateConfig is what rejects a missing or empty script.
    script = config.getString(SCRIPT_PROP);
  }

  @Override
  public Content fetch(String id, long lastModified, String signature) throws Exception {
    // A fresh context per call keeps bindings from one fetch out of the next; only the "context"
    // map is shared.
    ScriptContext ctx = new SimpleScriptContext();
    Content result = null;
    ctx.setAttribute("id", id, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("lastModified",lastModified, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("signature",signature, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("content",new MutableContent(id, lastModified), ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("_fetcher",this, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("_context",context, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("ctx",context, ScriptContext.ENGINE_SCOPE);

    try {
      // Guava wraps a checked failure inside the loader, such as a compile error, in
      // ExecutionException.
      CompiledScript compiled = compiledScriptCache.get(script);
      Object ret;
      // The compiled script's engine is not thread-safe, so evaluations on it are serialized.
      synchronized (compiled.getEngine()) {
        ret = compiled.eval(ctx);
      }
      log.debug("Return object: "+ret);
      Content o;
      // MutableContent is a Content subtype, so this branch and the later Content branch both
      // return the script's object unchanged.
      if(ret instanceof MutableContent){
        o = (Content) ret;
      } else if(ret instanceof String){
        // Text is stored as UTF-8 bytes, stamped with the current time rather than the given
        // lastModified.
        o = new Content(id, new Date().getTime(), ((String) ret).getBytes("UTF-8"));
      } else if(ret instanceof byte[]) {
        o = new Content(id, new Date().getTime(), (byte[]) ret);
      } else if (ret instanceof String[]){
        // Each array element becomes an embedded child with id plus SEP_CHAR plus its index; id
        // "doc" with two strings gives children indexed 0 and 1. An empty array yields a container
        // with no children.
        o = new MutableContent(id, new Date().getTime(), "Container");
        String[] arry = (String[]) ret;
        if(arry != null && arry.length > 0) {
          EmbeddedContent[] cnt = new EmbeddedContent[arry.length];
          for(int i = 0; i < arry.length; i++)
            cnt[i] = new EmbeddedContent(id + EmbeddedContent.SEP_CHAR + i, arry[i].getBytes("UTF-8"));
          o.setEmbeddedContent(cnt);
        }
      } else if(ret instanceof Content){
        o = (Content) ret;
      } else if(ret instanceof org.mozilla.javascript.NativeArray){
        o = new MutableContent(id, new Date().getTime(), "Container");
        org.mozilla.javascript.NativeArray cnt = (org.mozilla.javascript.NativeArray) ret;
        if(cnt.getLength() > 0) {
          Iterator iter = cnt.iterator();
          int i = 0;
          EmbeddedContent[] embeds = new EmbeddedContent[(int) cnt.getLength()];
          while(iter.hasNext()){
            Object next = iter.next();
            embeds[i] = new EmbeddedContent(id+EmbeddedContent.SEP_CHAR+i, next.toString().getBytes("UTF-8"));
            i++;
          }
          o.setEmbeddedContent(embeds);
        }
      } else if(ret instanceof org.mozilla.javascript.NativeObject){
        o = new MutableContent(id, new Date().getTime());
        org.mozilla.javascript.NativeObject cnt = (org.mozilla.javascript.NativeObject) ret;
        if(!cnt.isEmpty()){
          for(Map.Entry<Object,Object> entry : cnt.entrySet()){
            o.addFieldValue(entry.getKey().toString(), entry.getValue());
          }
        }
      } else{
        // Any other value, null included, is rejected after logging the script and what it
        // returned.
        log.error("Unable to process the returned object and transform it into a valid crawler.common.Content object for script: {}{}", Utils.NEWLINE, Utils.tab(script, 1));
        if(null == ret){
          log.error("Script returned null");
        }else{
          log.error("Script returned: object={}; class={}", ret,ret.getClass());
        }
        throw new Exception("Unable to process the returned object and transform it into a valid crawler.common.Content object.  You must return one of: crawler.common.{Mutable}Content, String or byte[] objects");
      }
      result = o;
    } catch (ScriptException e) {
      log.error("ScriptException with script: {}{}", Utils.NEWLINE, Utils.tab(script, 1), e);
      throw e;
    } catch(ExecutionException e){
      log.error("ExecutionException with script: {}{}", Utils.NEWLINE, Utils.tab(script, 1), e);
      throw e;
    } catch (UnsupportedEncodingException e){
      log.error("Exception", e);
      throw e;
    }
    return result;
  }

  @Override
  public void shutdown() {
    // Only Component values that scripts stored in the shared map are shut down; other values are
    // left as they are.
    for(Object o : context.values()){
      if(o instanceof Component){
        ((Component)o).shutdown();
      }
    }
  }

  @Override
  public void validateConfig(CrawlConfig.View config) throws CrawlConfigException {
    // Only null or empty text is rejected; a whitespace-only script passes.
    if(null == config.getString(SCRIPT_PROP) || config.getString(SCRIPT_PROP).isEmpty()){
      throw new CrawlConfigException(SCRIPT_PROP, "No script provided");
    }
  }
}
