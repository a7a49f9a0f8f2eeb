/*
 * Replaces each configured source field's values with formatted date strings plus derived
 * time-zone, offset and epoch fields. It can also split each date into component fields under
 * "local." or "utc." prefixes. Parsing and formatting are delegated to the DateUtils from the
 * config.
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
      if (values.isEmpty())
        continue;

      // The originals are removed before parsing, so a value skipped as null or invalid is lost. A
      // rethrown ParseException leaves the field already cleared.
      message.removeFields(field);
      for (Object o : values) {
        if (o == null)
          continue;

        DateTime dt = null;
        try {
          dt = dateUtils.parse(o);
        } catch (ParseException pe) {
          if (config.isIgnoreInvalid())
            continue;
          else
            throw pe;
        }

        String solrDate = DateUtils.solrFormat(dt);
        String timeZone = dateUtils.getTimeZone(dt);
        String offset = dateUtils.getTimeZoneAsOffset(dt);
        // Example: for field created, each parsed value appends to created, created.tz,
        // created.tz_offset and created.epoch, so multi-valued input gives parallel multi-valued
        // outputs.
        message.addField(field, solrDate);
        message.addField(field + "." + "tz", timeZone);
        message.addField(field + "." + "tz_offset", offset);
        message.addField(field + "." + "epoch", dt.getMillis());

        if (config.isSplitLocal())
          dateUtils.splitInto(dt, message, "local." + field, false, false);

        if (config.isSplitUTC())
          dateUtils.splitInto(dt, message, "utc." + field, true, false);
      }
    }

    return message;
  }

  @Override
  public Class<DateParsingConfig> getStageConfigClass() {
    return DateParsingConfig.class;
  }
}
