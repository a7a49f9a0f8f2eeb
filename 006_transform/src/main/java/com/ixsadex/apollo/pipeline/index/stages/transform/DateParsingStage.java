/*
 * Parses the values of each configured source field into dates and writes them back in Solr
 * format, alongside time zone, offset and epoch-millisecond companion fields prefixed with "tz.",
 * "tz_offset." and "epoch.". Local and UTC component breakdowns are added when the config enables
 * them. The message is changed in place and returned.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.DateParsingConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.text.ParseException;
import java.util.List;

import org.joda.time.DateTime;

@Stage
public class DateParsingStage extends SimpleIndexStage<DateParsingConfig> {

  @Override
  public PipelineDocument process(PipelineContext context, DateParsingConfig config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {
    DateUtils dateUtils = config.getDateUtils();
    for (String field : config.getSourceFields()) {
      List<Object> values = message.getFieldValues(field);
      // Fields with no values are skipped, so they are never removed or rewritten.
      if (values.isEmpty()) {
        continue;
      }

      // clear possibly invalid dates
      message.removeFields(field);
      for (Object o : values) {
        // The field was already removed, so null values are dropped from the output.
        if (o == null) {
          continue;
        }
        DateTime dt = null;
        try {
          dt = dateUtils.parse(o);
        } catch (ParseException pe) {
          // The original value is already gone, so an invalid date is dropped rather than kept;
          // otherwise the exception leaves the field partly rebuilt.
          if (config.isIgnoreInvalid()) {
            continue;
          } else {
            throw pe;
          }
        }

        String  solrDate = DateUtils.solrFormat(dt);
        String  timeZone = dateUtils.getTimeZone(dt);
        String  offset = dateUtils.getTimeZoneAsOffset(dt);

        // Date representation
        message.addField(field, solrDate);

        // Time Zone
        message.addField("tz." + field, timeZone);

        // Time Zone Offset
        message.addField("tz_offset." + field, offset);

        // Epoch time
        message.addField("epoch." + field, dt.getMillis());

        // Split into different representations
        if (config.isSplitLocal())
          dateUtils.splitInto(dt, message, "local." + field, false, false);
        // The fourth argument is true only for the UTC split and false for the local one.
        if (config.isSplitUTC()) {
          dateUtils.splitInto(dt, message, "utc." + field, true, false);
        }
      }
    }
    return message;

  }

  public Class<DateParsingConfig> getStageConfigClass() {
    return DateParsingConfig.class;
  }



}
