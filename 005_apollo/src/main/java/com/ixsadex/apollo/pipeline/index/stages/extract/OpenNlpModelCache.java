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

    private final LoadingCache<String, SentenceModel> sentenceModels = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, SentenceModel>() {
                @Override
                public SentenceModel load(String location) throws Exception {
                    InputStream is = open(location);
                    try {
                        return new SentenceModel(is);
                    } finally {
                        is.close();
                    }
                }
            });

    private final LoadingCache<String, TokenizerModel> tokenizerModels = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, TokenizerModel>() {
                @Override
                public TokenizerModel load(String location) throws Exception {
                    InputStream is = open(location);
                    try {
                        return new TokenizerModel(is);
                    } finally {
                        is.close();
                    }
                }
            });

    private final LoadingCache<String, TokenNameFinderModel> nameFinderModels = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, TokenNameFinderModel>() {
                @Override
                public TokenNameFinderModel load(String location) throws Exception {
                    InputStream is = open(location);
                    try {
                        return new TokenNameFinderModel(is);
                    } finally {
                        is.close();
                    }
                }
            });

    private final LoadingCache<String, POSModel> posModels = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, POSModel>() {
                @Override
                public POSModel load(String location) throws Exception {
                    InputStream is = open(location);
                    try {
                        return new POSModel(is);
                    } finally {
                        is.close();
                    }
                }
            });

    @Inject
    public OpenNlpModelCache(ResourceLoader loader) {
        this.loader = loader;
    }

    private InputStream open(String location) throws IOException, OpenNlpModelException {
        if (location == null || !loader.exists(location)) {
            throw new OpenNlpModelException("Could not find model resource at: " + location);
        }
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
        if (location == null) {
            throw new OpenNlpModelException("No model location given");
        }
        try {
            return cache.get(location);
        } catch (ExecutionException | UncheckedExecutionException e) {
            if (e.getCause() instanceof OpenNlpModelException) {
                throw (OpenNlpModelException) e.getCause();
            }
            throw new OpenNlpModelException("Could not load model at " + location + ": " + e.getCause(), e.getCause());
        }
    }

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
