/*
 * Parses the HTML in the configured body field with Jsoup and copies selected parts into document
 * fields. With a record selector, each matching element becomes its own child document, written at
 * once. The child is built from the input minus the body and gets its own id, an optional parent
 * link, the mapped fields and fixed metadata. Without a selector, the mapped fields are added to
 * the input document itself. The input document is written only when keepParent is set, whichever
 * path ran.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.HTMLTransformConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class HTMLTransformStage extends IndexStage<HTMLTransformConfig> {

    private static final transient Logger LOG = LoggerFactory.getLogger(HTMLTransformStage.class);

    public static final String RESOURCE_SEPARATOR = "#";

    @Override
    public void process(PipelineDocument pipelineDoc, PipelineContext pipelineContext, HTMLTransformConfig config, PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws Exception {
        LOG.debug("process");

        boolean didNotProcess = true;

        // Numbers the child documents of this input document, starting at 0.
        int doc_n = 0;

        String recordSelector = config.getRecordSelector();

        String parentIdField = config.getParentIdField();

        String inputDocId =  pipelineDoc.getId();

        PipelineField bodyF = pipelineDoc.getFirstField(config.getBodyField());

        // A missing or null body skips extraction entirely; then only keepParent decides whether
        // anything is written.
        if(bodyF != null && bodyF.getValue() != null) {

            String bodySt = bodyF.getValue().toString();

            LOG.debug("got body " + bodySt);

            Document soupDoc = Jsoup.parse(bodySt);

            List<HTMLTransformConfig.HtmlMappingRule> htmlMappings = config.getMappings();

            List<HTMLTransformConfig.AdditionalMetadata> additionalMetadata = config.getMetadata();

            if(recordSelector != null) {

                LOG.debug("Using record selector");

                Elements rootElems = soupDoc.select(recordSelector);

                LOG.debug("got " + rootElems.size() + " records.");

                for (Element docElem : rootElems) {

                    PipelineDocument pd = new PipelineDocument(pipelineDoc);

                    // The body is dropped from each child so the full HTML is not repeated on
                    // every record.
                    pd.removeFields(config.getBodyField());

                    // Example: input id page1 yields children page1#0, page1#1 and so on, in
                    // selector match order.
                    String docID = inputDocId+RESOURCE_SEPARATOR+Integer.toString(doc_n++);
                    pd.setId(docID);

                    LOG.debug("new docID: " + docID);

                    if(parentIdField != null) {
                        pd.addField(parentIdField, inputDocId);
                    }

                    String elemHtml = docElem.toString();
                    // The element is reparsed alone inside a minimal page. A bare table row is
                    // wrapped in a table because HTML parsing discards tr tags found outside a
                    // table.
                    if(elemHtml.startsWith("<tr")) {
                        elemHtml = "<html><head></head><body><table>" + elemHtml + "</table></body></html>";
                    } else {
                        elemHtml = "<html><head></head><body>" + elemHtml + "</body></html>";
                    }

                    LOG.debug(" parsing \n" +elemHtml);

                    Document elemDoc = Jsoup.parse(elemHtml);
                    updateDoc(elemDoc, pd, htmlMappings);

                    // The same fixed field values are added to every child.
                    if(additionalMetadata != null) {
                        for (HTMLTransformConfig.AdditionalMetadata fieldval :
                                additionalMetadata) {
                            pd.addField(fieldval.getField(), fieldval.getValue());
                        }
                    }

                    LOG.debug("writing Document: " +pd.toString());
                    collector.write(pd);
                }
            } else {
                updateDoc(soupDoc, pipelineDoc, htmlMappings);
            }
        }

        if(config.isKeepParent()) {
            collector.write(pipelineDoc);
        }
    }

    /**
     * Applies each mapping rule to the element by CSS selection. Rules with no match add nothing,
     * multivalue rules add one value per match in document order, and other rules add only the
     * first match. Values are appended with addField, so existing values of the field are kept.
     */
    private void updateDoc( Element soupElem, PipelineDocument pipelineDoc,
                            List<HTMLTransformConfig.HtmlMappingRule> htmlMappings) {
        LOG.debug("updateDoc: " +soupElem.toString());

        for(HTMLTransformConfig.HtmlMappingRule rule : htmlMappings) {

            String field = rule.getField();

            LOG.debug("getting field " + field);

            Elements elems = soupElem.select(rule.getSelectRule());

            LOG.debug("got " + elems.size() + " elements for " + rule.getSelectRule());

            if (elems.size() == 0) {
                continue;
            } else if (rule.getMultivalue()) {
                for (Element elem : elems) {
                    String value = getValue(elem, rule);
                    LOG.debug("addField " + field + " " + value);
                    pipelineDoc.addField(field, value);
                }
            } else {
                //single valued, just use the first one.
                Element elem = elems.get(0);
                String value = getValue(elem, rule);
                LOG.debug("addField " + field + " " + value);
                pipelineDoc.addField(field, value);
            }
        }
    }

    /**
     * An absent or empty attribute, or the word text, selects the element's combined text. Any
     * other name reads that attribute, and Jsoup returns an empty string when the attribute is
     * missing.
     */
    private String getValue(Element elem, HTMLTransformConfig.HtmlMappingRule htmlRule) {
        String attribute = htmlRule.getAttribute();
        if(attribute == null || attribute.length() == 0 || attribute.equals("text")) {
            return elem.text();
        } else {
            return elem.attr(attribute);
        }

    }

    @Override
    public Class<HTMLTransformConfig> getStageConfigClass() {
        return HTMLTransformConfig.class;
    }
}
