/*
 * Finds the first available JavaScript engine, evaluates the script into it once, and then invokes
 * one named function from it on each call. Construction fails unless an engine is found, it
 * implements Invocable, the script evaluates and it defines a global under the given name. call()
 * is synchronized, so threads share the single engine one call at a time.
 */
package crawler.common.util;

import crawler.common.ComponentInitException;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * One function defined by a configured JavaScript (e.g. 'function rewriteLink(link) { }'), callable from
 * several threads.
 */
public class ScriptFunction {

  private static final String[] ENGINES = new String[] { "nashorn", "rhino", "javascript" };

  private final String name;
  private final ScriptEngine engine;

  public ScriptFunction(final String script, final String name) throws ComponentInitException {
    this.name = name;
    final ScriptEngineManager manager = new ScriptEngineManager();
    ScriptEngine e = null;
    // Engines are tried in the order of ENGINES, and the loop stops at the first one found.
    for (int i = 0; null == e && i < ENGINES.length; i++)
      e = manager.getEngineByName(ENGINES[i]);
    if (null == e)
      throw new ComponentInitException("Could not find a Javascript engine on the classpath");
    if (!(e instanceof Invocable))
      throw new ComponentInitException("The Javascript engine cannot invoke functions: " + e);
    try {
      e.eval(script);
    }
    catch (ScriptException ex) {
      throw new ComponentInitException("Invalid script for '" + name + "'", ex);
    }
    // This only checks that some global with this name exists; whether it is callable shows on the
    // first call.
    if (null == e.get(name))
      throw new ComponentInitException("The script does not define 'function " + name + "(...)'");
    this.engine = e;
  }

  /**
   * @return the function's result (engine objects as the engine returns them)
   */
  public synchronized Object call(final Object... args) {
    try {
      return ((Invocable) this.engine).invokeFunction(this.name, args);
    }
    catch (ScriptException | NoSuchMethodException e) {
      // Script failures become an unchecked exception, so callers such as refresh policies and
      // dedupe need no throws clause.
      throw new IllegalStateException("Script function '" + this.name + "' failed", e);
    }
  }
}
