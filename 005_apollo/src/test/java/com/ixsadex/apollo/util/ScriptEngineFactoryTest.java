/*
 * Checks that ScriptEngineFactory gives a JavaScript engine. That engine must evaluate an
 * expression against a bound Java map and return a Boolean, and, cast to Compilable, compile and
 * run a script.
 */
package com.ixsadex.apollo.util;

import javax.script.Compilable;
import javax.script.ScriptContext;
import javax.script.SimpleScriptContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScriptEngineFactoryTest {

  @Test
  public void evaluatesAndCompilesJavascriptWithBindings() throws Exception {
    SimpleScriptContext ctx = new SimpleScriptContext();
    ctx.setAttribute("doc", java.util.Collections.singletonMap("title", "Apollo"), ScriptContext.ENGINE_SCOPE);
    // a stage condition must return a Boolean
    assertEquals(Boolean.TRUE, ScriptEngineFactory.get().eval("doc.get('title') == 'Apollo'", ctx));

    assertTrue(ScriptEngineFactory.isCompilable());
    Object res = ((Compilable) ScriptEngineFactory.getJavascriptEngine()).compile("6 * 7").eval();
    // The result is read through Number because the numeric type returned for 6 * 7 depends on the
    // engine.
    assertEquals(42, ((Number) res).intValue());
  }
}
