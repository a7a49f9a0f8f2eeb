/*
 * Reads and writes pipeline documents as Solr XML for the Solr document media type. On input, one
 * Solr XML document is parsed with a StAX reader and Solr's XMLLoader, converted to a pipeline
 * document, and returned as a one-element list. On output, a list holding exactly one pipeline
 * document is converted back to a Solr input document and written as UTF-8 XML, and lists of any
 * other size produce no body. The XML input factory is a static field that every constructor call
 * replaces and that all instances share.
 */
package com.ixsadex.apollo.rest.providers;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentUtils;
import com.ixsadex.apollo.rest.ExtraMediaTypes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.handler.loader.XMLLoader;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Provider
@Consumes("application/vnd.solr-document")
@Produces("application/vnd.solr-document")
public class SolrXMLDocumentEntityProvider extends AbstractPipelineDocumentMessageBodyReader implements MessageBodyWriter<List<PipelineDocument>> {
  private final Timer solrXMLTimer;
  private final Timer pipelineDocTimer;


  @Inject
  public SolrXMLDocumentEntityProvider(final ObjectMapper mapper, MetricRegistry metricRegistry) {
    solrXMLTimer = metricRegistry.timer(MetricRegistry.name(getClass(), "deser.generic"));
    pipelineDocTimer = metricRegistry.timer(MetricRegistry.name(getClass(), "deser.pipeline"));

    // Because the factory is static, each new instance replaces the one every instance reads from.
    // Turning off external entities stops parsed documents from pulling in content from outside
    // the request body.
    inputFactory = XMLInputFactory.newInstance();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

  }

  @Override
  public boolean isMediaTypeCompatible(MediaType mediaType) {
    // The same check gates isWriteable below, so reading and writing accept the same media types.
    return mediaType.isCompatible(ExtraMediaTypes.SOLR_XML_DOCUMENT_TYPE);
  }

  private static XMLInputFactory inputFactory;

  private static final Logger log = LoggerFactory.getLogger(SolrXMLDocumentEntityProvider.class);

  @Override
  public List<PipelineDocument> readFrom(Class<List<PipelineDocument>> listClass, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> multivaluedMap, InputStream inputStream) throws IOException, WebApplicationException {
    try {
      // next() moves from the start of the document to the next event. For input that begins with
      // the root element, that event is the element's start tag, which is where readDoc starts
      // reading fields.
      XMLStreamReader parser = inputFactory.createXMLStreamReader(inputStream);
      parser.next();
      XMLLoader loader = new XMLLoader();
      SolrInputDocument doc = loader.readDoc(parser);
      PipelineDocument pipelineDocument = PipelineDocumentUtils.convertSolrInputDocumentToPipelineDocument(doc);
      // Only one document is read from each request body, so the result is always a single-element
      // list.
      return Collections.singletonList(pipelineDocument);

    } catch (XMLStreamException e) {
      log.error("Error parsing XML. Exception " + e.toString());
      // Malformed XML yields a 400 Bad Request response.
      throw new WebApplicationException(e, 400);
    }

  }

  @Override
  public boolean isWriteable(Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
    // Writing is allowed only for a parameterized collection whose element type PipelineDocument
    // can be assigned to, such as List<PipelineDocument> or List<Object>, and only for the Solr
    // document media type. Raw collection types fall through to false.
    if (Collection.class.isAssignableFrom(aClass)) {
      if (type instanceof ParameterizedType) {
        Type actualType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (actualType instanceof Class) {
          return (isMediaTypeCompatible(mediaType) && ((Class) actualType).isAssignableFrom(PipelineDocument.class));
        }
      }
    }
    return false;
  }

  @Override
  public long getSize(List<PipelineDocument> pipelineDocuments, Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
    // -1 tells JAX-RS that the length is unknown, so no length is computed in advance.
    return -1;
  }

  @Override
  public void writeTo(List<PipelineDocument> pipelineDocuments, Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> multivaluedMap, OutputStream outputStream) throws IOException, WebApplicationException {
    // A single Solr XML document can hold only one document. Empty or multi-document lists are
    // logged, and the body is left empty.
    if (pipelineDocuments.size() == 1) {
      PipelineDocument doc = pipelineDocuments.get(0);
      SolrInputDocument solrInputDocument = PipelineDocumentUtils.convertPipelineDocumentToSolr(doc);

      try {
        writeXML(solrInputDocument, outputStream);
      } catch (Exception e) {
        // Write failures are rethrown so the response is not treated as successful.
        throw new WebApplicationException(e);
      }

    } else {
      log.info("More than one pipeline document is being returned as output. Not returning anything");
    }
  }

  private void writeXML(SolrInputDocument doc, OutputStream entityStream) throws Exception {
    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(entityStream, "UTF-8"));
    ClientUtils.writeXML(doc, bufferedWriter);
    // Closing the writer flushes the buffered UTF-8 text into the entity stream, which is then
    // closed as well.
    bufferedWriter.close();
    entityStream.close();
  }
}
