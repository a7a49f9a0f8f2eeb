/*
 * Finds dictionary terms in a text field and records each hit in two places: as an annotation on
 * the field, and as a value of the rule's target field. For each rule, a PatriciaTrie mapping term
 * to entity type is built once and then kept in a cache. The trie is filled from one-term-per-line
 * resources plus inline terms. Extraction walks candidate start positions in the text and grows
 * each candidate one character at a time while the trie still holds keys with that prefix. It
 * keeps only exact keys that end the text or are followed by whitespace or punctuation.
 */
package com.ixsadex.apollo.pipeline.index.stages.extract;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.index.config.extract.LookupExtractionConfig;
import com.ixsadex.apollo.pipeline.index.config.extract.LookupExtractionRule;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.Trie;
import org.apache.commons.collections4.trie.PatriciaTrie;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class LookupExtractorStage extends ExtractionStage<LookupExtractionRule, LookupExtractionConfig>{

    private static final Logger log = LoggerFactory.getLogger(LookupExtractorStage.class);
    /**
     * Reads the list resources. It is used only when the cache loads a trie, which happens after
     * construction even though the cache field is initialised first.
     */
    private final ResourceLoader loader;

    @Inject
    public LookupExtractorStage(final ResourceLoader loader){
        this.loader = loader;
    }

    /**
     * Holds one trie per rule key, built on first use by loadTrieForRule. No size or time eviction
     * is configured, so a built trie stays for the stage's lifetime.
     */
    private final LoadingCache<LookupExtractionRule, Trie<String, String>> trieCache = CacheBuilder.newBuilder().build(new CacheLoader<LookupExtractionRule, Trie<String, String>>() {
        @Override
        public Trie<String, String> load(LookupExtractionRule key) throws Exception {
            return loadTrieForRule(key);
        }
    });

    private static final String NEXT_WORD_SEPARATOR = "\\b|\\p{S}"; // word boundary or symbol

    /**
     * The field value must be a String. Every extracted entity becomes an annotation whose end
     * index is inclusive, and its text is copied into the document under rule.target.
     */
    @Override
    protected PipelineDocument processForEachField(PipelineDocument tempDocument, PipelineField field, String fieldName, LookupExtractionRule rule) {
        LookupExtractionRule lookupRule = rule;
        Trie trie;

        try {
            trie = trieCache.get(rule);
        }
        catch (ExecutionException ee) {
            // Loader failures, such as an unreadable list, arrive wrapped in ExecutionException
            // and are rethrown unchecked with the original cause.
            throw new RuntimeException(ee.getCause());
        }
        Map<String, List<ExtractedEntity>> entities = extract(trie, (String) field.getValue(), lookupRule.getCaseSensitive(), lookupRule.getEntityTypeMap().keySet(), lookupRule.getAdditionalEntityMap().keySet());

        for (String entityType : entities.keySet()) {
            for (ExtractedEntity entity : entities.get(entityType)) {
                field.addAnnotation(new Annotation(entity.getEntityType(), entity.getStartIndex(), entity.getEndIndex(), null));
                tempDocument.addField(rule.target, entity.getText());
            }
        }

        return tempDocument;
    }

    // Treats non-word tokens as individual tokens
    private static final Pattern pattern = Pattern.compile(NEXT_WORD_SEPARATOR, Pattern.DOTALL);

    /**
     * The result keys are the union of both type maps, each starting with an empty list. A trie
     * hit whose type is in neither map finds no list below and is dropped.
     */
    private Map<String, List<ExtractedEntity>> extract(Trie<String,String> trie, String text, Boolean caseSensitive, Set<String> entityTypes, Set<String> additionalTypes) {
        Map<String,List<ExtractedEntity>> extractedEntities = new HashMap<>();
        for (String entityType : entityTypes) {
            extractedEntities.put(entityType, new ArrayList<ExtractedEntity>());
        }

        for (String entityType : additionalTypes) {
            if (!extractedEntities.containsKey(entityType)) {
                extractedEntities.put(entityType, new ArrayList<ExtractedEntity>());
            }
        }

        String originalText = text;
        // In this mode the trie was filled with lowercased terms, so the search text is lowercased
        // too. Entity text is still cut from originalText, so it keeps its case.
        if (!caseSensitive) {
            text = text.toLowerCase();
        }

        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int i = matcher.start();
            // A candidate starts two characters long, so terms shorter than two characters are
            // never found, and a boundary at the last character starts no candidate.
            int j = i + 2; // if the trie element is larger than 1 char (2 b/c of 1 char + 1 word boundary), then this matches.

            // tokens must be at least 2 chars long (or more)
            if (j <= text.length()) {

                SortedMap<String, String> prefixMap = trie.prefixMap(text.substring(i, j));

                // Example: lowercased text "new york is big" with key "new york". j runs from 2 to
                // 8; at j=8 the key matches and index 8 is a space, giving entity "New York" with
                // start 0 and end 7. At j=9 the prefix "new york " has no keys, so the loop stops.
                while (prefixMap != null && !prefixMap.isEmpty() && j <= text.length()) {

                    if (prefixMap.containsKey(text.substring(i, j))) {

                        //this next part assures that we are only adding terms that begin and end on a non-word boundary
                        if (j == text.length() || text.substring(j, j+1).matches("\\s|\\p{Punct}")) {
                            // Several lengths can match from one start, for example both "new" and
                            // "new york", and each is recorded as a separate entity.
                            String entityType = trie.get(text.substring(i, j));

                            if (entityType != null) {
                                Collection<ExtractedEntity> setOfEntities = extractedEntities.get(entityType);
                                if (setOfEntities != null && j > i + 1) { // j - (i + 1 + 1), The "1" on the left takes care of whitespace, and the 1 on the right takes care of moving to the next word
                                    ExtractedEntity extractedEntity = new ExtractedEntity(originalText.substring(i, j), entityType, i, j-1);
                                    setOfEntities.add(extractedEntity);
                                }
                            }
                        }
                    }
                    // Stops at the text end so that substring(i, j) never runs past it.
                    if (j >= text.length()) {
                        break;
                    }
                    j++;
                    prefixMap = trie.prefixMap(text.substring(i, j));

                }
            }
        }
        return extractedEntities;
    }

    @Override
    public Class<LookupExtractionConfig> getStageConfigClass() {
        return LookupExtractionConfig.class;
    }

    /**
     * Inline terms are added after the list files. When a term appears in both, the inline entity
     * type replaces the listed one.
     */
    private Trie<String, String> loadTrieForRule(LookupExtractionRule rule) throws Exception {
        Trie<String, String> trie = new PatriciaTrie<>();

        for (Map.Entry<String, List<String>> entity : rule.getEntityTypeMap().entrySet()) {
            for (String location : entity.getValue()) {
                loadList(entity.getKey(), location, trie, rule.getCaseSensitive());
            }
        }

        for (Map.Entry<String, List<String>> entityType : rule.getAdditionalEntityMap().entrySet()) {
            for (String entity : entityType.getValue()) {
                if (rule.getCaseSensitive()) {
                    trie.put(entity, entityType.getKey());
                }
                else {
                    trie.put(entity.toLowerCase(), entityType.getKey());
                }
            }
        }

        return trie;
    }


    /**
     * Each line becomes one term keyed to entityType. A later line with the same term overwrites
     * the earlier type.
     */
    private void loadList(String entityType, String location, Trie<String, String> trie, boolean caseSensitive) throws IOException {
        if (loader.exists(location)) {
            InputStream is = loader.get(location);

            log.info("Loading list from location {}", location);

            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String s;
            while ((s = br.readLine()) != null) {
                if (caseSensitive) {
                    trie.put(s, entityType);
                }
                else {
                    trie.put(s.toLowerCase(), entityType);
                }
            }
            br.close();
            is.close();
        } else {
            // A missing resource only logs a warning, and the rule keeps working with whatever
            // terms did load.
            log.warn("Could not find list resource at: {}", location);
        }

    }

}
