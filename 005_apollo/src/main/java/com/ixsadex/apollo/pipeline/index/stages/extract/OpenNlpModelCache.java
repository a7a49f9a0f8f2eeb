/*
 * Loads OpenNLP sentence, tokenizer, name-finder and part-of-speech models by resource location.
 * Each model type has its own Guava cache keyed by location. A getter checks the location and asks
 * the matching cache. On a miss, the cache's loader opens the resource through the ResourceLoader,
 * builds the model from the stream and closes it. Load failures reach callers as
 * OpenNlpModelException, wrapping the original cause when it was not already one.
 */
package com.ixsadex.apollo.pipeline.index.stages.extract;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.TokenizerModel;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Loads OpenNLP models from resource locations once and shares them between stages; the models
 * are thread-safe, the ME classes built on them are not.
 */
@Singleton
public class OpenNlpModelCache {
    private static final Logger log = LoggerFactory.getLogger(OpenNlpModelCache.class);

    private final ResourceLoader loader;

    /** Builds one kind of model from its stream. */
    private interface ModelReader<M> {
        M read(InputStream is) throws IOException;
    }

    /**
     * Separate caches keep each getter's result typed: a location already loaded as one model type
     * does not answer a request for another type.
     */
    private final LoadingCache<String, SentenceModel> sentenceModels = cache(new ModelReader<SentenceModel>() {
        public SentenceModel read(InputStream is) throws IOException { return new SentenceModel(is); }
    });

    private final LoadingCache<String, TokenizerModel> tokenizerModels = cache(new ModelReader<TokenizerModel>() {
        public TokenizerModel read(InputStream is) throws IOException { return new TokenizerModel(is); }
    });

    private final LoadingCache<String, TokenNameFinderModel> nameFinderModels = cache(new ModelReader<TokenNameFinderModel>() {
        public TokenNameFinderModel read(InputStream is) throws IOException { return new TokenNameFinderModel(is); }
    });

    private final LoadingCache<String, POSModel> posModels = cache(new ModelReader<POSModel>() {
        public POSModel read(InputStream is) throws IOException { return new POSModel(is); }
    });

    /**
     * No size limit or expiry is set, so a loaded model stays cached as long as this object lives.
     * Guava loads a missing key only once, even when several threads ask for it at the same time.
     */
    private <M> LoadingCache<String, M> cache(final ModelReader<M> reader) {
        return CacheBuilder.newBuilder().build(new CacheLoader<String, M>() {
            @Override
            public M load(String location) throws Exception {
                InputStream is = open(location);
                try {
                    return reader.read(is);
                } finally {
                    // Closes the stream whether the model was built or reading failed.
                    is.close();
                }
            }
        });
    }

    @Inject
    public OpenNlpModelCache(ResourceLoader loader) {
        this.loader = loader;
    }

    private InputStream open(String location) throws IOException, OpenNlpModelException {
        // Checking existence first turns a missing or null location into an OpenNlpModelException
        // that names the location.
        if (location == null || !loader.exists(location)) {
            throw new OpenNlpModelException("Could not find model resource at: " + location);
        }
        // Logged only on an actual load, never on a cache hit.
        log.info("Loading OpenNLP model from location {}", location);
        return loader.get(location);
    }

    public SentenceModel getSentenceModel(String location) throws OpenNlpModelException {
        return get(sentenceModels, location);
    }

    public TokenizerModel getTokenizerModel(String location) throws OpenNlpModelException {
        return get(tokenizerModels, location);
    }

    public TokenNameFinderModel getTokenNameFinderModel(String location) throws OpenNlpModelException {
        return get(nameFinderModels, location);
    }

    public POSModel getPartOfSpeechModel(String location) throws OpenNlpModelException {
        return get(posModels, location);
    }

    /**
     * A failed load is not cached, so a model uploaded later is found on the next call.
     */
    private static <M> M get(LoadingCache<String, M> cache, String location) throws OpenNlpModelException {
        // Checked here because a Guava cache rejects null keys with a NullPointerException.
        if (location == null) {
            throw new OpenNlpModelException("No model location given");
        }
        try {
            return cache.get(location);
        } catch (ExecutionException | UncheckedExecutionException e) {
            // An OpenNlpModelException thrown by open is passed on unchanged, so a missing
            // resource keeps its "Could not find model resource at: ..." message instead of
            // getting a wrapped one.
            if (e.getCause() instanceof OpenNlpModelException) {
                throw (OpenNlpModelException) e.getCause();
            }
            // Any other cause, such as an IOException from a model constructor, is wrapped with
            // the location in the message and kept as the cause.
            throw new OpenNlpModelException("Could not load model at " + location + ": " + e.getCause(), e.getCause());
        }
    }

    /**
     * A checked exception, so each caller of the getters must catch or declare it.
     */
    public static class OpenNlpModelException extends Exception {
        private static final long serialVersionUID = 1L;

        public OpenNlpModelException(String message) {
            super(message);
        }

        public OpenNlpModelException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
