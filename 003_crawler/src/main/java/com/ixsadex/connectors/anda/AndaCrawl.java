package com.ixsadex.connectors.anda;

import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.anda.type.AndaTypes;

import crawler.Crawler;
import crawler.common.CrawlStatus;
import crawler.common.config.CrawlConfig;
import crawler.control.CrawlController;
import crawler.emit.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crawler's start: runs one data source's crawl into the API service's index pipeline.
 * <p>
 * Usage: {@code AndaCrawl <data-source.json> --api <API service URL, e.g. http://127.0.0.1:8765/api/v1>}. The data
 * source ({@link DataSource} JSON) is validated with its type; the index pipeline it names (default: its id) is
 * created, from the type's initial field mapping and a solr-index stage, if the service does not have it; the crawl
 * runs to its end, and its status and counts are printed. Exit status 1 if the data source is refused or the crawl
 * does not finish, 2 for wrong arguments.
 */
public final class AndaCrawl {

  private AndaCrawl() {
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 3 || !"--api".equals(args[1])) {
      System.err.println("Usage: AndaCrawl <data-source.json> --api <API service URL, e.g. http://127.0.0.1:8765/api/v1>");
      System.exit(2);
    }
    DataSource ds = readDataSource(new File(args[0]));
    List<ValidationError> errors = validate(ds);
    if (!errors.isEmpty()) {
      for (ValidationError e : errors) {
        System.out.println("Refused: " + e);
      }
      System.exit(1);
    }
    Crawler crawler = newCrawler(ds, args[2]);
    CrawlStatus status = run(crawler, System.out);
    crawler.getCrawlController().shutdown();
    System.exit(CrawlController.Status.FINISHED == status.getCrawlControllerStatus() ? 0 : 1);
  }

  public static DataSource readDataSource(File json) throws IOException {
    return IndexPipelineEmitter.MAPPER.readValue(json, DataSource.class);
  }

  /** @return the errors of the data source with its type (an unknown type is one) */
  public static List<ValidationError> validate(DataSource ds) {
    AndaType type = AndaTypes.get(ds.getType());
    if (type == null) {
      return Arrays.asList(new ValidationError("type", ds.getType(),
          "must be one of " + AndaTypes.getTypes().keySet()));
    }
    return type.validate(ds);
  }

  /**
   * Puts the data source's index pipeline in place and returns its crawler, initialised (READY) and emitting into
   * that pipeline. The data source must be valid ({@link #validate(DataSource)}).
   */
  public static Crawler newCrawler(DataSource ds, String apiURL) throws Exception {
    AndaType type = AndaTypes.get(ds.getType());
    ensurePipeline(apiURL, ds.getPipeline(), type);

    CrawlConfig config = AndaUtils.initConfig(ds, type);
    Map<String, Object> emitterProps = new HashMap<String, Object>();
    emitterProps.put(IndexPipelineEmitter.URL_PROP, apiURL);
    emitterProps.put(IndexPipelineEmitter.PIPELINE_PROP, ds.getPipeline());
    emitterProps.put(IndexPipelineEmitter.COLLECTION_PROP, ds.getCollection());
    config.getEmitterConfigKeys().add(new CrawlConfig.Key<Emitter>(IndexPipelineEmitter.class, emitterProps));
    config.validateAllConfig();

    Crawler crawler = new Crawler();
    crawler.init(config.new View<Crawler>(new CrawlConfig.Key<Crawler>(Crawler.class)));
    return crawler;
  }

  /**
   * Starts the crawl and waits for its end, printing each status it sees and, at the end, the counts.
   *
   * @return the final status
   */
  public static CrawlStatus run(Crawler crawler, PrintStream out) throws Exception {
    CrawlController controller = crawler.getCrawlController();
    CrawlController.Status seen = controller.getStatus().getCrawlControllerStatus();
    out.println("Status: " + seen);
    controller.start();
    CrawlStatus status;
    while (true) {
      status = controller.getStatus();
      CrawlController.Status s = status.getCrawlControllerStatus();
      if (s != seen) {
        out.println("Status: " + s);
        seen = s;
      }
      if (s != CrawlController.Status.STARTING && s != CrawlController.Status.RUNNING
          && s != CrawlController.Status.FINISHING) {
        break;
      }
      Thread.sleep(100);
    }
    for (String name : status.getCounters().getCounterNames()) {
      out.println(name + ": " + status.getCounters().get(name));
    }
    if (controller.getExceptions() != null) {
      for (Exception e : controller.getExceptions()) {
        out.println("Error: " + e);
      }
    }
    return status;
  }

  /**
   * Creates the index pipeline (the type's initial field mapping, then a solr-index stage) unless the service has
   * it already.
   */
  static void ensurePipeline(String apiURL, String pipelineID, AndaType type) throws Exception {
    String url = apiURL + "/index-pipelines";
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    int code = IndexPipelineEmitter.request("GET", url + "/" + IndexPipelineEmitter.encode(pipelineID), null, null,
        response);
    if (code == 404) {
      Pipeline pipeline = new Pipeline(pipelineID, Arrays.<StageConfig>asList(type.getInitialFieldMapping(),
          new SolrIndexStageConfig(null, false, null, null, false)));
      response.reset();
      code = IndexPipelineEmitter.request("POST", url, IndexPipelineEmitter.JSON_TYPE,
          IndexPipelineEmitter.MAPPER.writeValueAsBytes(pipeline), response);
    }
    if (code / 100 != 2) {
      throw new IllegalStateException("Cannot put the index pipeline '" + pipelineID + "' in place: HTTP " + code
          + " " + new String(response.toByteArray(), StandardCharsets.UTF_8));
    }
  }
}
