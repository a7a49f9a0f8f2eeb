/*
 * Drops individual field values that appear in a rule's exclusion set, or throws away the whole
 * document when the matching rule is marked to skip documents. Each rule applies to fields whose
 * name equals its source field, ignoring case. The rule's exclusion set is built on first use from
 * a resource location and/or inline values, then cached by rule. process copies the document's id,
 * metadata and commands into a new document and adds only the values that pass. It returns that
 * new document, or null after reporting "skip.doc" through the callback.
 */
package com.ixsadex.apollo.pipeline.index.stages.filter;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.filter.ExclusionListFilterConfig;
import com.ixsadex.apollo.pipeline.index.config.filter.ExclusionListFilterConfig.ExclusionFilterRule;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.sun.jersey.api.NotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Exclusion list filter stage that removes fields whose values are in an exclusion list,
 * or discards the entire pipeline document when the matching rule asks for it.
 * <p/>
 * The exclusion list can come from a resource location and/or a set of values to exclude.
 */
@Stage
public class ExclusionListFilterStage extends SimpleIndexStage<ExclusionListFilterConfig> {

  private final static Logger log = LoggerFactory.getLogger(ExclusionListFilterStage.class);

  private final ResourceLoader loader;

  @Inject
  public ExclusionListFilterStage(ResourceLoader loader) {
    this.loader = loader;
  }

  /**
   * Each distinct rule key is loaded once through loadExcludesList and then kept, because no
   * expiry or size limit is configured. Later edits to a resource are not seen while this stage
   * instance lives.
   */
  private final LoadingCache<ExclusionFilterRule, Set<String>> exclusionFilterCache = CacheBuilder.newBuilder().build(
    new CacheLoader<ExclusionFilterRule, Set<String>>() {
      @Override
      public Set<String> load(ExclusionFilterRule key) throws Exception {
        return loadExcludesList(key);
      }
    }
  );

  @Override
  public PipelineDocument process(PipelineContext context, ExclusionListFilterConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) {
    // build a new document that only receives the fields that pass the filters
    PipelineDocument tempDocument = new PipelineDocument();
    // The replacement document must carry the same id, metadata and commands, because process
    // returns it in place of the input.
    tempDocument.setId(document.getId());
    tempDocument.setMetadata(document.getMetadata());
    tempDocument.addCommands(document.getCommands());
    PipelineField field;

    for (String name : document.getFieldNames()) {
      for (Iterator<PipelineField> iterator = document.getFields(name).iterator(); iterator.hasNext(); ) {
        field = iterator.next();
        boolean removeField = false;
        // Rules are tried in configured order, and the first one whose set contains the value
        // decides. A value with no rule for its field name is kept.
        for (ExclusionFilterRule rule : config.getFilters()) {
          if (!rule.getSourceField().equalsIgnoreCase(name))
            continue;

          Set<String> excludes;
          try {
            // A checked IOException from loading arrives as ExecutionException and is rethrown
            // unchecked. NotFoundException and IllegalArgumentException are unchecked, so Guava
            // rethrows them from get wrapped as UncheckedExecutionException rather than reaching
            // this catch.
            excludes = exclusionFilterCache.get(rule);
          } catch (ExecutionException e) {
            throw new RuntimeException(e); // should only happen if the cache can't load properly
          }

          // A null value is not tested against this rule, and because every rule skips it, the
          // value is kept.
          if (field.getValue() == null)
            continue;

          // an optional regex extracts the part of the value to compare
          String value = String.valueOf(field.getValue());
          if (rule.getRegexPattern() != null) {
            final Matcher matcher = rule.getRegexPattern().getPattern().matcher(value);
            // Every match replaces value, so the group from the last match wins. For example,
            // pattern "([a-z])\d" with group 1 on "a1 b2" yields "b". When nothing matches, the
            // whole string is compared.
            while (matcher.find()) {
              value = matcher.group(rule.getRegexPattern().getGroup());
            }
          }
          boolean match = false;

          // Sets for case-insensitive rules were lowercased when loaded, so the value is
          // lowercased here to compare like with like. Case-sensitive rules compare the value
          // exactly.
          if (rule.getCaseSensitive() && excludes.contains(value))
            match = true;
          else if (!rule.getCaseSensitive() && excludes.contains(value.toLowerCase()))
            match = true;

          if (match) {
            removeField = true;
            // Returning here abandons the remaining fields and rules, and the partly built
            // document is discarded.
            if (rule.getSkipDocument()) {
              log.debug("Discarding the pipeline document " + document.getId() + "in filter-exclusion-stage: " + config.getId());
              callback.report(document, "skip.doc", this, context, config);
              return null;
            }
            // One matching rule is enough to drop the value, so later rules are not consulted.
            break;
          }
        }
        if (!removeField)
          tempDocument.addField(field);
      }
    }
    return tempDocument;
  }

  @Override
  public Class<ExclusionListFilterConfig> getStageConfigClass() {
    return ExclusionListFilterConfig.class;
  }


  /**
   * Merges resource lines and inline values into one set, lowercasing both when the rule is
   * case-insensitive. Lines are not trimmed, so trailing spaces stay part of the entry.
   */
  private Set<String> loadExcludesList(ExclusionFilterRule rule) throws IOException, NotFoundException {
    final Set<String> excludes = new HashSet<>();

    if (rule.getLocation() != null) {
      // A rule whose location does not resolve fails the load instead of silently excluding
      // nothing.
      if (!loader.exists(rule.getLocation())) {
        log.error("Could not locate resource: " + rule.getLocation());
        // Throw a not found exception that will 404 if a user hits the endpoint
        throw new NotFoundException("Could not locate resource: " + rule.getLocation());
      }
      InputStream is = loader.get(rule.getLocation());
      BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      String line;
      while ((line = br.readLine()) != null) {
        if (rule.getCaseSensitive())
          excludes.add(line);
        else
          excludes.add(line.toLowerCase());
      }
      br.close();
      is.close();
    }

    if (rule.getExcludeValues() != null) {
      List<String> excludeValues = rule.getExcludeValues();
      for (String excludeValue : excludeValues) {
        if (rule.getCaseSensitive())
          excludes.add(excludeValue);
        else
          excludes.add(excludeValue.toLowerCase());
      }
    }

    // A rule must end up with at least one entry. For example, no location plus an empty
    // excludeValues list is rejected.
    if (excludes.size() == 0)
      throw new IllegalArgumentException("Nothing in the excludes list. Exclusion values are not defined in the 'excludeValues' list or the exclude blob name in 'location'");

    return excludes;
  }

}
