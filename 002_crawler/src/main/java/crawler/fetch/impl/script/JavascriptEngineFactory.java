/*
 * Supplies JavaScript ScriptEngine instances. getNew builds a fresh engine from the first name in
 * ENGINES that a ScriptEngineManager can resolve. get gives each thread its own engine, created on
 * that thread's first call. isCompilable records once whether an engine supports compilation.
 */
package crawler.fetch.impl.script;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

class JavascriptEngineFactory{
  /**
   * Per-thread engines let callers evaluate without sharing one engine across threads.
   */
  private static final ThreadLocal<ScriptEngine> engineThreadLocal = new ThreadLocal<ScriptEngine>(){
    @Override protected ScriptEngine initialValue(){
      return getNew();
    }
  };

  // Engine names tried in order; the first one available is used
  public static final String[] ENGINES = new String[]{"nashorn", "rhino", "javascript"};

  public static ScriptEngine getNew(){
    return getNew(null);
  }

  public static ScriptEngine getNew(ClassLoader cl){
    ScriptEngineManager manager;
    // A null loader falls back to the manager's default discovery.
    if(cl == null){
      manager = new ScriptEngineManager();
    }else{
      manager = new ScriptEngineManager(cl);
    }
    ScriptEngine engine = null;
    for(String engineName : ENGINES){
      engine = manager.getEngineByName(engineName);
      if(engine != null) break;
    }
    if(engine == null){
      throw new IllegalStateException("Could not find Javascript engine on the classpath. This is a fatal error.");
    }
    return engine;
  }

  public static ScriptEngine get(){
    return engineThreadLocal.get();
  }

  /**
   * Several threads may each compute this before it is set; the last write is kept.
   */
  private static volatile Boolean compilable = null;
  public static boolean isCompilable(){
    if(compilable == null){
      compilable = get() instanceof Compilable;
    }
    return compilable;
  }
}
