package com.ixsadex.apollo.blob;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.Test;

public class SolrInputStreamTest {

  // Solr failing while a blob is read ends the read with an error, not with a short, normal end
  @Test(expected = IOException.class)
  public void solrFailureIsAnError() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    HttpSolrClient solr = new HttpSolrClient("http://127.0.0.1:" + port + "/solr/system_blobs");
    try {
      new SolrInputStream(solr, "b", Collections.singletonList("p_1"), new BlobConfiguration()).read();
    } finally {
      solr.close();
    }
  }
}
