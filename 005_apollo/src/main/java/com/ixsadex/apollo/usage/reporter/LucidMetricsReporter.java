/*
 * Sends usage metrics to a remote heartbeat endpoint as a URL-encoded form POST. Each report
 * carries a fixed mac field, the cluster id from ServerInfo as uuid, and one field per metric
 * named after that metric. Errors during the send and non-200 replies are logged rather than
 * thrown, so a failed send does not disturb the calling schedule.
 */
package com.ixsadex.apollo.usage.reporter;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.usage.ServerInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import shaded.org.apache.http.HttpEntity;
import shaded.org.apache.http.HttpResponse;
import shaded.org.apache.http.NameValuePair;
import shaded.org.apache.http.client.HttpClient;
import shaded.org.apache.http.client.entity.UrlEncodedFormEntity;
import shaded.org.apache.http.client.methods.HttpPost;
import shaded.org.apache.http.impl.client.HttpClientBuilder;
import shaded.org.apache.http.message.BasicNameValuePair;
import shaded.org.apache.http.util.EntityUtils;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
public class LucidMetricsReporter implements MetricsReporter {

    private static final Logger LOG = LoggerFactory.getLogger(LucidMetricsReporter.class);
    private final static String URI = "https://heartbeat.example/heartbeat.rb";
    private final static String MAC = "YOUR_HEARTBEAT_MAC";

    private final ServerInfo serverInfo;
    private final HttpClient httpClient;

    @Inject
    public LucidMetricsReporter(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
        // One client is built and reused for every report; useSystemProperties lets JVM properties
        // such as proxy settings configure it.
        this.httpClient = HttpClientBuilder.create().useSystemProperties().build();
    }

    @Override
    public void report(List<MetricValue> metrics) {
        LOG.info("Running LucidMetricsReporter.report...");

        HttpPost post = new HttpPost(URI);

        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("mac", MAC));
        // This may be null if ServerInfo could not read or store the cluster id.
        data.add(new BasicNameValuePair("uuid", serverInfo.getClusterId()));

        for (MetricValue metric : metrics) {
            // Metrics without a value are left out of the form.
            if (metric.getValue() != null) {
                data.add(new BasicNameValuePair(metric.getName(), metric.getValue().toString()));
            }
        }

        HttpResponse response = null;
        HttpEntity entity = null;

        try {
            post.setEntity(new UrlEncodedFormEntity(data, Charset.forName("UTF-8")));

            response = httpClient.execute(post);
            entity = response.getEntity();

            if (response.getStatusLine().getStatusCode() != 200) {
                LOG.warn("Could not send usage statistics to Lucid server: {}", response.getStatusLine());
            }
        } catch(Exception e) {
            LOG.warn("Could not send usage statistics to Lucid server:", e);
        } finally {
            // Consuming the entity releases the response's connection back to the client; any
            // error while doing so is ignored.
            try { EntityUtils.consume(entity); } catch (IOException unused) {}
        }

    }
}
