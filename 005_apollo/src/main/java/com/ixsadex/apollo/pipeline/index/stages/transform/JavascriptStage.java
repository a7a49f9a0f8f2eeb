/*
 * Runs a user-supplied JavaScript against each document passing through the index pipeline, and
 * writes zero, one or several documents onward depending on what the script returns. process
 * builds a fresh script context binding the document, the context properties, a logger, the
 * cluster and client components and an optional Solr client. It then fetches the compiled script
 * from a cache keyed by its source text and evaluates it. A null result passes the input through,
 * and a PipelineDocument replaces it. Any other result has its "call" method invoked, and whatever
 * that returns is unpacked by parseReturnValue and converted through Jackson into documents.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.JavascriptConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.util.ScriptEngineFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.solr.client.solrj.SolrClient;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.node.ArrayNode;
import shaded.org.codehaus.jackson.node.ObjectNode;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * A javascript driven stage that can create/delete/adjust fields, lookup/update external data, and return modified docs and or new docs.
 */
@Stage
public class JavascriptStage extends IndexStage<JavascriptConfig> {
  private static final Logger logger = LoggerFactory.getLogger(JavascriptStage.class);

  private final SearchClusterComponent searchClusterComponent;

  private final ClientComponent clientComponent;

  private final ObjectMapper objectMapper;

  /**
   * Keyed by the full script text, so each distinct script is compiled once and shared by every
   * process call on this stage instance. An entry is dropped after 24 hours without access or when
   * its soft value is collected, and is then rebuilt on the next get.
   */
  LoadingCache<String, CompiledScript> compiledScriptCache =
    CacheBuilder.newBuilder()
      .expireAfterAccess(24, TimeUnit.HOURS)
      .softValues() // values will be GC'd when memory is low
      .build(new CacheLoader<String, CompiledScript>() {
        @Override
        public CompiledScript load(String script) throws Exception {
          // Engines that cannot compile get a wrapper that re-parses and evaluates the source text
          // on every eval.
          if (ScriptEngineFactory.isCompilable()) {
            return ((Compilable) ScriptEngineFactory.getJavascriptEngine()).compile(script);
          } else {
            return new NotReallyCompiledScript(script);
          }
        }
      });

  @Override
  public void process(PipelineDocument message, PipelineContext context, JavascriptConfig stageConfig,
      PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> stageCallBack) throws Exception {
    // When the context has no "collection" property, the lookup below is skipped and scripts see a
    // null solrServer.
    String collection = (String) context.getProperties().get("collection");

    SolrClient solrServer = null;
    if (collection != null) {
      try {
        solrServer = searchClusterComponent.getSolrServer(collection);
      } catch (Exception e) {
        // A lookup failure is only logged; the script still runs, with solrServer bound to null.
        logger.error("Could not load Solr server for collection '" + collection + "'; solrServer will not be available to javascript (" + e.getMessage() + ")");
      }
    }

    // A new context per call keeps the bindings made for one document from being seen while
    // another document is processed.
    SimpleScriptContext ctx = new SimpleScriptContext();
    ctx.setAttribute("logger", logger, ScriptContext.ENGINE_SCOPE);
    // The same logger object is exposed under both "logger" and "console".
    ctx.setAttribute("console", logger, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("collection", collection, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("solrServer", solrServer, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("solrServerFactory", searchClusterComponent, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("clientFactory", clientComponent, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("doc", message, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("params", context.getProperties(), ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("_context", context, ScriptContext.ENGINE_SCOPE);

    // The pipeline context is bound twice, as "_context" and as "ctx".
    ctx.setAttribute("ctx", context, ScriptContext.ENGINE_SCOPE);

    try {
      // Guava's LoadingCache.get wraps a checked exception thrown by the loader in
      // ExecutionException, so a compile error escapes without passing through the ScriptException
      // handler below.
      CompiledScript script = compiledScriptCache.get(stageConfig.getScript());
      Object ret = script.eval(ctx);
      logger.debug("initial return was " + ret);
      if (ret == null) {
        collector.write(message);
      } else if (ret instanceof PipelineDocument) {
        collector.write((PipelineDocument)ret);
      } else {
        // not a pipeline document, so the function result can be interrogated for a function named "call()" and invoked with
        // the document and the context properties
        try {
          // If the script's value is a JavaScript function, its built-in call method runs it with
          // this bound to the function itself and arguments (doc, params). An object with its own
          // call method is invoked the same way.
          Object newReturn = ((Invocable)script.getEngine()).invokeMethod(ret, "call", ret, message, context.getProperties());
          parseReturnValue(collector, newReturn);
          // Returning here skips the pass-through write below, so the input is not emitted in
          // addition to the call result.
          return;
        } catch (NoSuchMethodException e) {
          // no "call()" function on the result, so the original document is written out unchanged
        }
        // Reached only when the script's value has no "call" method; the input document goes on
        // unchanged.
        collector.write(message);
      }
    } catch (ScriptException e) {
      logger.warn("Failed to run JavascriptStage", e);
      throw e;
    }
  }

  /**
   * Hacky method to parse arbitrary return values from Javascript and write them in the right order.
   */
  private void parseReturnValue(PipelineCollector<PipelineDocument> collector, Object ret) throws IOException {
    // A null from the call emits nothing, which drops the document from the pipeline.
    if (ret != null) {
      if (ret instanceof Collection) {
        for (Object o : (Collection)ret) {
          collector.write(toPipelineDocument(o));
        }
      } else if (ret instanceof Map && !((Map) ret).isEmpty() && ((Map) ret).containsKey("0")) {
        // Javascript Arrays are serialized as a anonymous object with the index as a field name, so filter those out here
        for (Object o : ((Map<?,?>)ret).values()) {
          collector.write(toPipelineDocument(o));
        }
      } else if (ret.getClass().isArray()) {
        for (Object o : (Object[])ret) {
          collector.write(toPipelineDocument(o));
        }
      } else {
        collector.write(toPipelineDocument(ret));
      }
    }
  }

  /**
   * Convert anything into a pipeline document.
   */
  private PipelineDocument toPipelineDocument(Object o) throws IOException {
    if (o instanceof PipelineDocument) {
      return (PipelineDocument)o;
    }

    // The value must serialize to a JSON object, since the tree is cast to ObjectNode before being
    // bound into a PipelineDocument.
    ObjectNode existing = (ObjectNode) objectMapper.valueToTree(o);
    try {
      existing = fixFields(existing);
      return objectMapper.readValue(existing, PipelineDocument.class);
    } catch (IOException e) {
      logger.error("Error deserializing value '"+existing.toString()+"' into a PipelineDocument: ", e);
      throw e;
    }
  }

  /**
   * User friendly: if the Javascript returns 'fields' or 'commands' as an object of key value pairs, then massage that
   * into the correct form.
   */
  private ObjectNode fixFields(ObjectNode existing) {
    existing = fixFields(existing, "fields");
    existing = fixFields(existing, "commands");
    return existing;
  }

  private ObjectNode fixFields(ObjectNode existing, String fieldName) {
    // Rewrites an object-valued entry into an array of its values, dropping the keys. For example,
    // {"fields": {"a": X, "b": Y}} becomes {"fields": [X, Y]}. Entries that are already arrays, or
    // are absent, are left as they are.
    if (existing.has(fieldName) && !existing.get(fieldName).isArray() && existing.get(fieldName).isObject()) {
      ArrayNode an = values(existing.get(fieldName).getFields(), existing.arrayNode());
      existing.remove(fieldName);
      existing.put(fieldName, an);
    }
    return existing;
  }

  private ArrayNode values(Iterator<Map.Entry<String, JsonNode>> fields, ArrayNode an) {
    while (fields.hasNext()) {
      an.add(fields.next().getValue());
    }
    return an;
  }

  /**
   * Convert a pipeline document into a usable JS object.
   */
  private Object fromPipelineDocument(PipelineDocument doc) {
    return objectMapper.valueToTree(doc);
  }

  /**
   * Return the config class this stage expects.
   */
  @Override
  public Class<JavascriptConfig> getStageConfigClass() {
    return JavascriptConfig.class;
  }

  @Inject
  public JavascriptStage(final SearchClusterComponent searchClusterComponent,
                         final ClientComponent clientComponent,
                         final ObjectMapper objectMapper) {
    this.searchClusterComponent = searchClusterComponent;
    this.clientComponent = clientComponent;
    this.objectMapper = objectMapper;
  }

  /**
   * Stands in for a compiled script when the engine is not Compilable. getEngine returns the
   * factory engine, so the invokeMethod call in process uses that same engine.
   */
  private static class NotReallyCompiledScript extends CompiledScript {
    private final String script;

    public NotReallyCompiledScript(String script) {
      this.script = script;
    }

    @Override
    public Object eval(ScriptContext context) throws ScriptException {
      return ScriptEngineFactory.get().eval(script, context);
    }

    @Override
    public ScriptEngine getEngine() {
      return ScriptEngineFactory.get();
    }
  }
}
