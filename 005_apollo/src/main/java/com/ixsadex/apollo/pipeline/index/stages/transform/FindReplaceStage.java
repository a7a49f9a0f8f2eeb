/*
 * Rewrites the values of chosen fields by replacing configured strings, using two kinds of rules.
 * List rules take their find terms from the lines of a resource file, all mapped to one
 * replacement value; key-value rules give their pairs inline. Both kinds become parallel find and
 * replace arrays applied by findAndReplace in config order, list rules first. Loaded lists are
 * cached per rule, so a resource is read once per cache key rather than once per document.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.models.KeyValue;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.util.StringUtils;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.FindListReplaceRule;
import com.ixsadex.apollo.pipeline.index.config.transform.FindReplaceConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.FindReplaceRule;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class FindReplaceStage extends SimpleIndexStage<FindReplaceConfig> {

  private final ResourceLoader loader;
  private final static Logger log = LoggerFactory.getLogger(FindReplaceStage.class);

  @Inject
  public FindReplaceStage(ResourceLoader loader) {
    this.loader = loader;
  }

  /**
   * Entries are loaded lazily by loadList and are never expired or evicted, because the builder
   * sets no limits.
   */
  private final LoadingCache<FindListReplaceRule, FindReplaceValues> lookupCache =
        CacheBuilder.newBuilder()
            .build(new CacheLoader<FindListReplaceRule, FindReplaceValues>() {
              @Override
              public FindReplaceValues load(FindListReplaceRule key) throws Exception {
                return loadList(key);
              }
            } );

  @Override
  public PipelineDocument process(PipelineContext context, FindReplaceConfig config, PipelineDocument doc, StageCallback<PipelineDocument> callback) throws Exception {

    List<FindListReplaceRule> findListReplaceRules = config.getFindListReplaceRules();
    List<FindReplaceRule> findReplaceRules = config.getFindReplaceRules();

    // lists loaded from resources
    if (findListReplaceRules != null) {
      for (FindListReplaceRule rule:findListReplaceRules) {
        log.info("loading rule "+rule.toString());
        FindReplaceValues findReplaceValues;
        try {
          // A failed load, such as a missing resource, surfaces as ExecutionException and is
          // rethrown unchecked with the underlying cause.
          findReplaceValues = lookupCache.get(rule);
        } catch (ExecutionException ex){
          throw new RuntimeException(ex.getCause());
        }

        findAndReplace(findReplaceValues, rule.getSourceField(), doc, callback, config, context, rule.getCaseSensitive());
      }
    }

    //key value pairs
    if (findReplaceRules != null) {
      for (FindReplaceRule rule:findReplaceRules) {

        List<KeyValue> keyValues = rule.getKeyValues();

        log.info("loading rule "+rule.toString());
        if (keyValues != null) {
          String[] keys = new String[keyValues.size()];
          String[] values = new String[keyValues.size()];

          for(int i=0; i<keyValues.size(); i++) {
            KeyValue keyValue = keyValues.get(i);
            // For case-insensitive rules the keys are lowercased here, the same way loadList
            // lowercases list lines; replacement values keep their case.
            if (rule.getCaseSensitive())
              keys[i] = keyValue.getKey();
            else
              keys[i] = keyValue.getKey().toLowerCase();
            values[i] = keyValue.getValue();
          }

          // keys[i] is replaced by values[i]; both arrays have one slot per pair.
          FindReplaceValues findReplaceValues = new FindReplaceValues(keys, values);

          findAndReplace(findReplaceValues, rule.getSourceField(), doc, callback, config, context, rule.getCaseSensitive());
        } else {
          log.info("The key values list variable 'keyValues' is empty");
        }
      }
    }

    return doc;
  }

  @Override
  public Class<FindReplaceConfig> getStageConfigClass() {
    return FindReplaceConfig.class;
  }

  /**
   * Does nothing when the field is absent. Otherwise each non-null value is turned into a string
   * and passed through StringUtils.replaceEach with the rule's case flag. A "found.replaced"
   * report is sent for every value that changed, and then the field is rebuilt from the results.
   */
  private void findAndReplace(FindReplaceValues findReplaceValues, String sourceField, PipelineDocument doc, StageCallback<PipelineDocument> callback, FindReplaceConfig config, PipelineContext context, boolean caseSensitive) {
    if (doc.hasField(sourceField)) {

      List<Object> values = doc.getFieldValues(sourceField);
      List<String> newValues = new ArrayList<>();
      for (Object value:values) {
        String stringValue = String.valueOf(value);
        if (value != null) {
          String newValue = StringUtils.replaceEach(stringValue, findReplaceValues.getFindValues(), findReplaceValues.getReplaceValues(), caseSensitive);
          newValues.add(newValue);
          if (!stringValue.equals(newValue)) {
            callback.report(doc, "found.replaced", this, context, config);
          }
        }
      }

      // Because of the rebuild, all surviving values become strings and null values are dropped
      // from the field.
      doc.removeFields(sourceField);
      for (Object value:newValues) {
        doc.addField(sourceField, value);
      }
    }
  }

  /**
   * Reads the resource line by line as UTF-8, lowercasing each line unless the rule is case
   * sensitive, and pairs every line with the rule's single replacement value. Example: a file with
   * lines foo and bar and replacement X gives find [foo, bar] and replace [X, X]. An empty file
   * gives empty arrays, and a missing resource throws.
   */
  private FindReplaceValues loadList(FindListReplaceRule rule) throws Exception{
    String location = rule.getListLocation();
    Boolean caseSensitive = rule.getCaseSensitive();

    List<String> lookupValues = new ArrayList<>();
    BufferedReader br;

    log.info("Trying to load the list");
    if (loader.exists(location)) {
      InputStream is = loader.get(location);

      log.info("Loading list from location {}", location);

      String s;
      br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      while ((s = br.readLine()) != null) {
        if (caseSensitive)
          lookupValues.add(s);
        else
          lookupValues.add(s.toLowerCase());
      }
      br.close();
      is.close();
    } else {
      log.error("Could not find the resource");
      throw new Exception("Could not find list resource at: " + location);
    }

    String[] replaceValues = new String[lookupValues.size()];
    for (int i=0; i<lookupValues.size(); i++) {
      replaceValues[i] = rule.getReplacementValue();
    }

    return new FindReplaceValues( lookupValues.toArray(new String[lookupValues.size()]), replaceValues);
  }

  /**
   * Holds the two parallel arrays passed to StringUtils.replaceEach; index i of findValues pairs
   * with index i of replaceValues.
   */
  private static class FindReplaceValues {
    private String[] findValues;
    private String[] replaceValues;

    protected FindReplaceValues(String[] findValues, String[] replaceValues) {
      this.findValues = findValues;
      this.replaceValues = replaceValues;
    }

    public String[] getFindValues() {
      return findValues;
    }

    public String[] getReplaceValues() {
      return replaceValues;
    }
  }
}
