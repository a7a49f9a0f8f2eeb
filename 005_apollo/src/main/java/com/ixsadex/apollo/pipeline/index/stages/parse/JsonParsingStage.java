package com.ixsadex.apollo.pipeline.index.stages.parse;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.config.parse.JsonParsingConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PreDestroy;

import org.apache.solr.common.util.JsonRecordReader;

@Stage
public class JsonParsingStage extends AbstractParsingStage<JsonParsingConfig> implements ParsingStage<JsonParsingConfig> {

  /**
   * The cached pool makes a new thread for each streaming parse when none is idle; it is shut down
   * only in close(), which also interrupts a reader still blocked on a full queue.
   */
  ExecutorService executor = Executors.newCachedThreadPool();

  @Override
  public Class<JsonParsingConfig> getStageConfigClass() {
    return JsonParsingConfig.class;
  }

  @Override
  public void parse(InputStream entityStream, Optional<String> entityId, Map<String, String> entityMetadata,
                    PipelineContext context, JsonParsingConfig stageConfig,
                    PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback)
      throws IOException {
    // Transform pipeline-style JSON mappings into Solr's style
    List<String> mappings = new ArrayList<>(stageConfig.getMappingRules().size());
    for(JsonParsingConfig.JsonMappingRule mappingRule : stageConfig.getMappingRules()) {
      mappings.add(mappingRule.toSolrJsonMappingString());
    }

    parseNonStreaming(stageConfig.getSplitPath(), mappings, entityStream, collector);
  }

  public void parseNonStreaming(String splitPath, List<String> mappings, InputStream entityStream,
                                final PipelineCollector<PipelineDocument> collector) throws IOException {
    JsonRecordReader reader = JsonRecordReader.getInst(splitPath, mappings);
    reader.streamRecords(
        new InputStreamReader(entityStream),
        new JsonRecordReader.Handler() {
          @Override
          public void handle(Map<String, Object> record, String path) {
            PipelineDocument document = new PipelineDocument();
            for(Map.Entry<String, Object> entry : record.entrySet()) {
              document.setField(entry.getKey(), entry.getValue());
            }
            collector.write(document);
          }
        }
    );
  }

  /**
   * Reads the JSON records on a background thread and hands them out through the returned iterator.
   * The entity stream must stay open until the iterator is exhausted.
   */
  public Iterator<PipelineDocument> parseStreaming(String splitPath, List<String> mappings, final InputStream entityStream) throws IOException {
    // The bound of 1024 makes the reader thread block in put() when the consumer falls behind.
    final BlockingQueue<Map<String, Object>> recordQueue = new LinkedBlockingQueue<>(1024);
    final AtomicBoolean stillProducing = new AtomicBoolean(true);
    final JsonRecordReader reader = JsonRecordReader.getInst(splitPath, mappings);
    Runnable recordReadRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          reader.streamRecords(
              new InputStreamReader(entityStream),
              new JsonRecordReader.Handler() {
                @Override
                public void handle(Map<String, Object> record, String path) {
                  try {
                    recordQueue.put(record);
                  } catch (InterruptedException e) {
                    // An exception thrown here ends the reader thread; the consumer sees the cause
                    // once the queue is drained.
                    throw new RuntimeException("JSON Parsing was interrupted", e);
                  }
                }
              }
          );
        } catch (IOException e) {
          // This exception stays inside the executor's Future, which the iterator checks once
          // the records run out.
          throw new RuntimeException("JSON Parsing failed", e);
        } finally {
          // Set in finally so the consumer's loop ends however the reader stops.
          stillProducing.set(false);
        }
      }
    };

    final Future<?> readFuture = executor.submit(recordReadRunnable);

    return new Iterator<PipelineDocument>() {
      private Map<String, Object> nextRecord = null;

      @Override
      public boolean hasNext() {
        if(nextRecord != null) return true;

        try {
          // Polls with a timeout instead of take() so it can notice that the producer has
          // finished.
          while ((nextRecord = recordQueue.poll(50, TimeUnit.MILLISECONDS)) == null) {
            if (!stillProducing.get()) {
              // Make one last attempt incase records got added between poll() returning and producing set to false
              nextRecord = recordQueue.poll(50, TimeUnit.MILLISECONDS);
              break;
            }
          }
          if (nextRecord == null) {
            readFuture.get();
          }
        } catch (ExecutionException e) {
          throw new RuntimeException("JSON Parsing failed", e.getCause());
        } catch (InterruptedException e) {
          throw new RuntimeException("JSON Parsing was interrupted", e);
        }

        return nextRecord != null;
      }

      @Override
      public PipelineDocument next() {
        // hasNext() fills nextRecord, so next() always works on the record it loaded.
        if(!hasNext()) {
          throw new NoSuchElementException();
        }

        PipelineDocument document = new PipelineDocument();
        for(Map.Entry<String, Object> entry : nextRecord.entrySet()) {
          document.setField(entry.getKey(), entry.getValue());
        }
        nextRecord = null;
        return document;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  @PreDestroy
  public void close() throws Exception {
    executor.shutdownNow();
  }

}
