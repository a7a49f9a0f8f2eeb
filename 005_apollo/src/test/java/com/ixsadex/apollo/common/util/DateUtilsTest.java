/*
 * Checks how DateUtils parses text with and without a zone, and how it formats dates for Solr
 * (UTC) and in zoned form. Also covers toEpoch's result for digits and for other text.
 */
package com.ixsadex.apollo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;

public class DateUtilsTest {

  @Test
  public void keepsTheOffsetOfTheTextAndFormatsSolrDatesInUtc() throws Exception {
    // 10:00 at +02:00 is 08:00 in UTC, which is the form the Solr format uses. The zoned format
    // keeps the offset found in the text.
    DateTime dt = new DateUtils(true, null, null).parse("2016-05-01T10:00:00+02:00");
    assertEquals("2016-05-01T08:00:00.000Z", DateUtils.solrFormat(dt));
    assertEquals("+02:00", new DateUtils(true, null, null).getTimeZoneAsOffset(dt));
    assertEquals("2016-05-01T10:00:00.000+02:00", DateUtils.zonedFormat(dt));
  }

  @Test
  public void textWithoutZoneTakesTheDefaultZoneUnlessAZoneIsRequired() throws Exception {
    // No offset in the text, so Europe/Berlin applies: on that date it is +02:00, giving 08:00Z.
    DateUtils lenient = new DateUtils(false, Collections.singletonList("dd.MM.yyyy HH:mm"), "de", "Europe/Berlin");
    assertEquals("2016-05-01T08:00:00.000Z", DateUtils.solrFormat(lenient.parse("01.05.2016 10:00")));
    try {
      new DateUtils(true, null, null).parse("2016-05-01 10:00:00");
      fail("a date without zone must be refused when a zone is required");
    } catch (ParseException expected) {
    }
  }

  @Test
  public void toEpochTellsNumbersFromOtherText() {
    assertEquals(1462089600000L, DateUtils.toEpoch("1462089600000", false));
    // Text that is not all digits gives Long.MIN_VALUE instead of throwing.
    assertEquals(Long.MIN_VALUE, DateUtils.toEpoch("2016-05-01", false));
  }
}
