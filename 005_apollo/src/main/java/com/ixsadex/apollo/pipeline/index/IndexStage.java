/*
 * Base class for index stages. It ties the generic stage to PipelineDocument and
 * IndexPipelineExchange and reports the 'index' pipeline type. It gives subclasses StringTemplate
 * rendering over a document and its pipeline context. Conditional scripts receive only the
 * document, under the key 'doc'.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.AbstractStage;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.stringtemplate.v4.ST;

public abstract class IndexStage<SC extends StageConfig>
    extends AbstractStage<PipelineDocument, IndexPipelineExchange, SC>
    implements IIndexStage<IndexPipelineExchange, SC>
{

  public static final String CONTEXT_TEMPLATE_KEY = "ctx";
  public static final String DOC_TEMPLATE_KEY = "doc";

  protected IndexStage() { super(IndexPipelineExchange.class); }

  /**
   * Attributes are added in this order: context properties, the context as 'ctx', document
   * metadata, each field's values, then the document as 'doc'. Keys pass through escapeKey first.
   * ST.add appends rather than replaces, so a name found in both the context and the metadata
   * becomes a multi-valued attribute.
   */
  protected String renderTemplate(String templateStr, PipelineDocument pipelineDocument, PipelineContext context) {
    final ST template = new ST(templateStr);
    // Registers DocumentAdaptor on the group that created this template, so property references on
    // a PipelineDocument, such as doc.x, are resolved through it.
    template.groupThatCreatedThisInstance.registerModelAdaptor(PipelineDocument.class, new DocumentAdaptor());

    // add context first
    Map<String, Object> props = context.getProperties();
    if (props != null && !props.isEmpty()) {
      for (Map.Entry<String, Object> entry : props.entrySet())
        template.add(escapeKey(entry.getKey()), entry.getValue());
    }
    // add the context itself as a property so templates can access it
    template.add(CONTEXT_TEMPLATE_KEY, context);

    // add metadata attributes (those in doc.myMetadataKey)
    Map<String, String> metadata = pipelineDocument.getMetadata();
    if (metadata != null && !metadata.isEmpty()) {
      for (Map.Entry<String, String> entry : metadata.entrySet())
          template.add(escapeKey(entry.getKey()), entry.getValue());
    }

    // then add all fields
    Set<String> fieldNames = pipelineDocument.getAllFieldNames();
    if (fieldNames != null && !fieldNames.isEmpty()) {
      for (String fieldName : fieldNames) {
        Object pf = pipelineDocument.getFieldValues(fieldName);
        template.add(escapeKey(fieldName), pf);
      }
    }

    // document is available as 'doc' in the template
    template.add(DOC_TEMPLATE_KEY, pipelineDocument);

    return template.render();
  }

  /**
   * Returns an immutable empty list for null or empty input. Otherwise it returns one rendered
   * string per template, in the same order.
   */
  protected List<String> renderTemplate(List<String> templateStrs, PipelineDocument pipelineDocument, PipelineContext context) {
    List<String> results = Collections.emptyList();
    if (templateStrs != null && !templateStrs.isEmpty()) {
      results = new ArrayList<String>(templateStrs.size());
      for (String str : templateStrs)
        results.add(renderTemplate(str, pipelineDocument, context));
    }
    return results;
  }

  @Override
  public String getPipelineType() {
    return IndexCamelPipeline.INDEX_PIPELINE_TYPE;
  }

  @Override
  protected Map<String, Object> getConditionalScriptContext(PipelineDocument entity, PipelineContext context) {
    Map<String, Object> res = new HashMap<>();
    res.put(DOC_TEMPLATE_KEY, entity);
    return res;
  }

}
