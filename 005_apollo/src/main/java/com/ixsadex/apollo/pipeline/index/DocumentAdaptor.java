package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.util.List;

import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ModelAdaptor;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

/**
 * Lets string templates read a document as doc.id, doc.someField (the value, or the list of values
 * of a multi-valued field) or doc.someMetadataKey.
 */
public class DocumentAdaptor implements ModelAdaptor {

  @Override
  public Object getProperty(Interpreter interp, ST self, Object o, Object property, String propertyName)
      throws STNoSuchPropertyException {
    PipelineDocument doc = (PipelineDocument) o;
    if ("id".equals(propertyName)) {
      return doc.getId();
    }
    if (doc.hasField(propertyName)) {
      List<Object> values = doc.getFieldValues(propertyName);
      return values.size() == 1 ? values.get(0) : values;
    }
    return doc.getMetadata().get(propertyName);
  }
}
