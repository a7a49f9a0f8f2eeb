package com.ixsadex.apollo.util;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Hands out the JavaScript engine. The engine is not safe for concurrent evaluation, so each
 * thread gets its own; it is found by name through javax.script (on Java 15+ the engine comes
 * from the nashorn-core library on the class path).
 */
public final class ScriptEngineFactory {

  private static final String[] NAMES = {"nashorn", "javascript", "js"};

  private static final ThreadLocal<ScriptEngine> ENGINES = new ThreadLocal<ScriptEngine>() {
    @Override
    protected ScriptEngine initialValue() {
      ScriptEngineManager manager = new ScriptEngineManager(ScriptEngineFactory.class.getClassLoader());
      for (String name : NAMES) {
        ScriptEngine engine = manager.getEngineByName(name);
        if (engine != null) {
          return engine;
        }
      }
      throw new IllegalStateException("No JavaScript engine found on the class path");
    }
  };

  private ScriptEngineFactory() {
  }

  /**
   * The calling thread's JavaScript engine.
   */
  public static ScriptEngine get() {
    return ENGINES.get();
  }

  public static ScriptEngine getJavascriptEngine() {
    return get();
  }

  public static boolean isCompilable() {
    return get() instanceof Compilable;
  }
}
