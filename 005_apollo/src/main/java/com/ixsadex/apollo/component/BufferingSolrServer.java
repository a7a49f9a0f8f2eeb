/*
 * Wraps a SolrClient so that added documents are queued in memory and sent to the delegate in
 * batches instead of one request per call. A batch goes out when an add pushes the count to
 * maxBufferSize, or when a timer on a pool shared by all instances finds that more than
 * maxFlushInterval ms have passed since the last flush. Each queued document keeps its caller's
 * MDC logging context and its commitWithin, and a flush merges both for the single delegate call.
 * A semaphore caps how many flushes run at once. Other requests go straight to the delegate.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.NamedList;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;
import shaded.org.slf4j.MDC;

public class BufferingSolrServer extends SolrClient {

    private static final long serialVersionUID = -5916193552596868782L;
    private static final Logger log = LoggerFactory.getLogger(BufferingSolrServer.class);

    /**
     * Receives the batched add calls and, unchanged, every non-add request.
     */
    protected final SolrClient delegate;
    protected final int maxBufferSize;
    protected final long maxFlushInterval;

    private final Queue<Doc> buffer;
    /**
     * Count of queued documents, kept next to the queue so flush knows how many to take without
     * walking the queue; it is incremented only after the documents are enqueued.
     */
    private final transient AtomicInteger bufferSize;

    private Collection<Meter> addMeters = new ArrayList<Meter>(2);

    private Histogram docsPerRequestHisto;

    /**
     * Time of the most recent flush attempt, empty or not. It starts at 0, so the first timer
     * check always flushes.
     */
    private volatile long lastFlush;

    /**
     * Its permit count is the concurrency argument, so at most that many flushes run at once; the
     * short constructor allows one.
     */
    private final Semaphore semaphore;
    private final ScheduledFuture<?> scheduledFuture;
    /**
     * Shared by all instances: three daemon threads run every instance's Flusher, so these threads
     * never keep the JVM alive.
     */
    protected final static transient ScheduledExecutorService flushExecutor =
        Executors.newScheduledThreadPool(3,
            new ThreadFactoryBuilder()
                .setNameFormat("solr-flush-%d")
                .setDaemon(true).build());

    /**
     * Uses a concurrency of 1 and no metrics.
     */
    public BufferingSolrServer(SolrClient delegate, int maxBufferSize, long maxFlushIntervalMillis) {
        this(delegate, maxBufferSize, maxFlushIntervalMillis, 1, null, null, null);
    }

    public BufferingSolrServer(SolrClient delegate, int maxBufferSize, long maxFlushIntervalMillis, int concurrency,
                               String searchClusterName, String collectionId, MetricRegistry metricRegistry) {
        this.delegate = delegate;
        this.maxBufferSize = maxBufferSize;
        this.maxFlushInterval = maxFlushIntervalMillis;
        this.buffer = new ConcurrentLinkedQueue<Doc>();
        this.bufferSize = new AtomicInteger(0);
        this.semaphore = new Semaphore(concurrency);

        // Check whether a flush is due at least every 100 millis
        long flushCheckInterval = Math.min(100L, maxFlushIntervalMillis);

        scheduledFuture = flushExecutor.scheduleAtFixedRate(new Flusher(), flushCheckInterval, flushCheckInterval, TimeUnit.MILLISECONDS);
        if (metricRegistry != null) {
            if (collectionId != null) {
                addGauge(collectionId, metricRegistry);
            }
            if (searchClusterName != null) {
                // The per-cluster meter and the docs-per-request histogram exist only when a
                // cluster name is given; the global "solr.add" meter is added whenever a registry
                // is given.
                addMeters.add(metricRegistry.meter(MetricRegistry.name("solr", searchClusterName, "add")));
                docsPerRequestHisto = metricRegistry.histogram(MetricRegistry.name("solr", searchClusterName, "docsPerRequest"));
            }
            addMeters.add(metricRegistry.meter(MetricRegistry.name("solr", "add")));
        }
    }

    /**
     * Exposes the live queue count as a gauge. Registering the same name twice throws
     * IllegalArgumentException, which is logged as a warning instead of failing construction.
     */
    private void addGauge(final String collectionId, final MetricRegistry metricRegistry) {
        try {
            metricRegistry.register(
                MetricRegistry.name(
                    BufferingSolrServer.class, collectionId,
                    "bufferSize"),
                new Gauge<Integer>() {
                    @Override
                    public Integer getValue() {
                        return bufferSize.intValue();
                    }
                });
        } catch (IllegalArgumentException e) {
            log.warn(
                "Failed to add a gauge to report buffer size. This is non-terminal, but may indicate a program error: {}",
                e.getMessage());
        }
    }

    /**
     * Sends the queued documents under a semaphore permit and returns how many were sent. An
     * interrupt while waiting for the permit returns 0 and flushes nothing.
     */
    public int flush() {
        try {
            semaphore.acquire();
            try {
                return flushNoLock();
            } finally {
                semaphore.release();
            }
        } catch (InterruptedException e) {
            log.warn("Thread " + Thread.currentThread().getName() + " is interrupted while acquiring semaphore in BufferingSolrServer.flush", e);
            return 0;
        }
    }

    /**
     * Takes up to the counted number of documents from the queue. Documents enqueued by a
     * concurrent add whose count is not yet updated stay in the queue for the next flush.
     */
    private int flushNoLock() {
        lastFlush = System.currentTimeMillis();
        if (buffer.isEmpty()) {
            return 0;
        }
        int size = bufferSize.get();
        final List<SolrInputDocument> copy = new ArrayList<SolrInputDocument>(size);

        // The batch commitWithin is the smallest non-negative value among the documents, or -1 if
        // none has one. For per-document values -1, 5000 and 2000 the batch uses 2000.
        int commitWithin = -1;

        Map oldMDC = MDC.getCopyOfContextMap();
        Map mdc = new HashMap();
        for (int i = 0; i < size; ++i) {
            try {
                Doc d = buffer.remove();
                copy.add(d.solrInputDocument);
                if (d.commitWithin > -1) {
                    if (commitWithin > -1) {
                        commitWithin = Math.min(commitWithin, d.commitWithin);
                    } else {
                        commitWithin = d.commitWithin;
                    }
                }
                if (d.mdc != null) {
                    // MDC maps are merged in queue order, so for a key set by several documents
                    // the latest one wins.
                    mdc.putAll(d.mdc);
                }
            } catch (NoSuchElementException e) {
                break;
            }
            int newSize = bufferSize.decrementAndGet();
            if (newSize <= 0) {
                break;
            }
        }
        // The merged MDC is installed for the delegate call so its log lines carry the callers'
        // context; the caller's own MDC is restored afterwards, or cleared if it had none.
        MDC.setContextMap(mdc);

        try {
            if (addMeters != null) {
                for (Meter addMeter : addMeters) {
                    addMeter.mark(copy.size());
                }
            }
            if (docsPerRequestHisto != null) {
                docsPerRequestHisto.update(copy.size());
            }
            if (copy.size() > 0) {
                delegate.add(copy, commitWithin);
            }
        } catch (Exception e) {
            // Documents in a failed batch have already been removed from the queue and are not
            // queued again.
            log.error("Could not index documents!", e);
        }
        log.trace("Flushed {} documents", copy.size());
        if (oldMDC == null) {
            MDC.clear();
        } else {
            MDC.setContextMap(oldMDC);
        }
        return copy.size();
    }

    /**
     * Takes one MDC snapshot of the calling thread per call and attaches it to every document of
     * that call.
     */
    private Collection<Doc> wrap(Collection<SolrInputDocument> docs, int commitWithin) {
        List<Doc> newDocs = new ArrayList<Doc>(docs.size());

        Map mdcContext = MDC.getCopyOfContextMap();
        for (SolrInputDocument doc : docs) {
            newDocs.add(new Doc(doc, mdcContext, commitWithin));
        }

        return newDocs;
    }

    /**
     * Stops the periodic check first, then sends whatever is still queued.
     */
    @Override
    public void shutdown() {
        scheduledFuture.cancel(true);
        flush();
    }

    @Override
    public UpdateResponse add(SolrInputDocument doc, int commitWithinMs) throws SolrServerException, IOException {
        return add(Collections.singleton(doc), commitWithinMs);
    }

    @Override
    public UpdateResponse add(Collection<SolrInputDocument> docs) throws SolrServerException, IOException {
        return add(docs, -1);
    }

    @Override
    public UpdateResponse add(Collection<SolrInputDocument> docs, int commitWithinMs) throws SolrServerException, IOException {
        UpdateResponse updateResponse = new UpdateResponse();
        long start = System.currentTimeMillis();
        if (docs == null) {
            updateResponse.setElapsedTime(System.currentTimeMillis() - start);
            return updateResponse;
        }

        buffer.addAll(wrap(docs, commitWithinMs));

        int size = bufferSize.addAndGet(docs.size());
        log.trace("Scheduled {} documents to be added", docs.size());
        log.trace("Current buffer size is {}", size);

        // Reaching the limit flushes on the caller's thread, so this add blocks until that batch
        // has been sent.
        if (size >= maxBufferSize) {
            flush();
        }

        updateResponse.setElapsedTime(System.currentTimeMillis() - start);

        return updateResponse;
    }

    @Override
    public NamedList<Object> request(SolrRequest request, String collection) throws SolrServerException, IOException {
        return delegate.request(request, collection);
    }

    class Flusher implements Runnable {
        @Override
        public void run() {
            // Flushes only when the interval has passed since the last flush, whether that flush
            // came from the timer or from a full queue. Exceptions are caught so that one failure
            // does not stop the fixed-rate schedule.
            if (System.currentTimeMillis() - lastFlush > maxFlushInterval) {
                try {
                    flush();
                } catch (Exception e) {
                    log.warn("Exception flushing the buffer: " + e);
                }
            }
        }
    }

    /**
     * One queued entry: the document together with the MDC snapshot and the commitWithin of the
     * call that added it.
     */
    private class Doc {
        final SolrInputDocument solrInputDocument;
        final Map mdc;
        final int commitWithin;

        private Doc(SolrInputDocument solrInputDocument, Map mdc, int commitWithin) {
            this.solrInputDocument = solrInputDocument;
            this.mdc = mdc;
            this.commitWithin = commitWithin;
        }
    }

}
