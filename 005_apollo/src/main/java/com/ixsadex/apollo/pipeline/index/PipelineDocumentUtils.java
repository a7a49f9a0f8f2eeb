/*
 * Converts between PipelineDocument and SolrInputDocument, mapping the document id to and from
 * Solr's id field, and recognises documents that carry only commands.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

/**
 * Conversions between PipelineDocument and Solr's input document; the document id is the Solr
 * "id" field.
 */
public final class PipelineDocumentUtils {

  public static final String ID_FIELD = "id";

  private PipelineDocumentUtils() {
  }

  public static SolrInputDocument convertPipelineDocumentToSolr(PipelineDocument doc) {
    SolrInputDocument solrDoc = new SolrInputDocument();
    for (PipelineField field : doc.getFlattenedFields()) {
      // Null values are dropped, so a field whose values are all null does not reach Solr.
      if (field.getValue() != null) {
        solrDoc.addField(field.getName(), field.getValue());
      }
    }
    // A flattened field named id takes precedence; the document id is used only when no such field
    // was written.
    if (doc.getId() != null && !solrDoc.containsKey(ID_FIELD)) {
      solrDoc.setField(ID_FIELD, doc.getId());
    }
    return solrDoc;
  }

  public static PipelineDocument convertSolrInputDocumentToPipelineDocument(SolrInputDocument solrDoc) {
    PipelineDocument doc = new PipelineDocument();
    // Solr's id becomes the document id by toString, and it is skipped below so that it does not
    // also become a field.
    Object id = solrDoc.getFieldValue(ID_FIELD);
    if (id != null) {
      doc.setId(id.toString());
    }
    for (SolrInputField field : solrDoc) {
      if (ID_FIELD.equals(field.getName())) continue;
      for (Object value : field.getValues()) {
        doc.addField(field.getName(), value);
      }
    }
    return doc;
  }

  /** A document that carries only commands (e.g. a commit), no fields. */
  public static boolean isCommandsDocument(PipelineDocument doc) {
    // Needs commands and no fields: a document with neither returns false.
    return !doc.getCommands().isEmpty() && doc.getFields().isEmpty();
  }
}
