package com.ixsadex.apollo.common.util;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.DateTimeParserBucket;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Parses date values in custom (Joda pattern) or default formats, with a default timezone for
 * values that carry none (or refusing those when a timezone is required), and formats dates for
 * Solr (UTC) and with their zone.
 */
public class DateUtils {

  /** Formats tried when no custom formats are configured. */
  public static final List<String> DEFAULT_FORMATS = java.util.Arrays.asList(
      "yyyy-MM-dd HH:mm:ss.SSS Z",
      "yyyy-MM-dd HH:mm:ss Z",
      "yyyy-MM-dd HH:mm:ss.SSS",
      "yyyy-MM-dd HH:mm:ss",
      "EEE, dd MMM yyyy HH:mm:ss Z",
      "EEE, dd MMM yyyy HH:mm:ss ZZZ",
      "EEE MMM dd HH:mm:ss ZZZ yyyy",
      "MM/dd/yyyy HH:mm:ss",
      "MM/dd/yyyy");

  private static final DateTimeFormatter SOLR_FORMAT =
      DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();
  private static final DateTimeFormatter ZONED_FORMAT = ISODateTimeFormat.dateTime().withOffsetParsed();
  private static final DateTimeFormatter OFFSET_FORMAT = DateTimeFormat.forPattern("ZZ");
  private static final DateTimeZone NO_ZONE = DateTimeZone.forOffsetMillis(1);

  private final boolean requireTimezone;
  private final DateTimeZone defaultZone;
  private final Locale locale;
  private final List<DateTimeParser> parsers = new ArrayList<DateTimeParser>();

  public DateUtils(boolean requireTimezone, List<String> formats, String defaultTimezone) {
    this(requireTimezone, formats, null, defaultTimezone);
  }

  /**
   * @param formats Joda-Time patterns; null or empty for ISO 8601 and the default formats
   * @param locale IETF BCP 47 tag, null for English
   * @param defaultTimezone zone id for values without one, null for UTC
   */
  public DateUtils(boolean requireTimezone, List<String> formats, String locale, String defaultTimezone) {
    this.requireTimezone = requireTimezone;
    this.locale = locale == null ? Locale.ENGLISH : Locale.forLanguageTag(locale);
    this.defaultZone = defaultTimezone == null ? DateTimeZone.UTC : DateTimeZone.forID(defaultTimezone);
    if (formats == null || formats.isEmpty()) {
      parsers.add(ISODateTimeFormat.dateTimeParser().getParser());
      formats = DEFAULT_FORMATS;
    }
    for (String format : formats) {
      parsers.add(DateTimeFormat.forPattern(format).getParser());
    }
  }

  public DateTime parse(Object value) throws ParseException {
    if (value instanceof DateTime) return (DateTime) value;
    if (value instanceof Date) return new DateTime(((Date) value).getTime(), DateTimeZone.UTC);
    if (value instanceof Number) return new DateTime(((Number) value).longValue(), DateTimeZone.UTC);
    return parse(String.valueOf(value));
  }

  /**
   * The first format that reads the whole text wins; the result keeps the zone or offset of the
   * text, else the default timezone.
   */
  public DateTime parse(String text) throws ParseException {
    String s = text == null ? "" : text.trim();
    // The bucket starts in a zone no text names, so a zone left unchanged was not in the text.
    Chronology chrono = ISOChronology.getInstance(NO_ZONE);
    boolean zoneMissing = false;
    for (DateTimeParser parser : parsers) {
      DateTimeParserBucket bucket = new DateTimeParserBucket(0L, chrono, locale, null, 2000);
      int pos;
      try {
        pos = parser.parseInto(bucket, s, 0);
      } catch (RuntimeException e) {
        continue;
      }
      if (pos != s.length()) continue;
      DateTimeZone zone;
      if (bucket.getOffsetInteger() != null) {
        zone = DateTimeZone.forOffsetMillis(bucket.getOffsetInteger());
      } else if (bucket.getZone() != null && !NO_ZONE.equals(bucket.getZone())) {
        zone = bucket.getZone();
      } else if (requireTimezone) {
        zoneMissing = true;
        continue;
      } else {
        zone = defaultZone;
        bucket.setZone(defaultZone);
      }
      try {
        return new DateTime(bucket.computeMillis(true, s), zone);
      } catch (RuntimeException e) {
        // a field out of range, e.g. month 13
      }
    }
    throw new ParseException("Unparseable date: \"" + text + "\"" + (zoneMissing ? " (timezone required)" : ""), 0);
  }

  public String getTimeZone(DateTime dt) {
    return dt.getZone().getID();
  }

  /** The offset from UTC at that instant, e.g. "+02:00". */
  public String getTimeZoneAsOffset(DateTime dt) {
    return OFFSET_FORMAT.withZone(dt.getZone()).print(dt);
  }

  /**
   * Adds the parts of the date as int fields named &lt;part&gt;.&lt;suffix&gt; (year, month, day,
   * hour, minute, second, day_of_week, day_of_year, week_of_year), in UTC or in the date's own
   * zone; replace sets instead of adding values.
   */
  public void splitInto(DateTime dt, PipelineDocument doc, String suffix, boolean utc, boolean replace) {
    DateTime d = utc ? dt.withZone(DateTimeZone.UTC) : dt;
    put(doc, "year." + suffix, d.getYear(), replace);
    put(doc, "month." + suffix, d.getMonthOfYear(), replace);
    put(doc, "day." + suffix, d.getDayOfMonth(), replace);
    put(doc, "hour." + suffix, d.getHourOfDay(), replace);
    put(doc, "minute." + suffix, d.getMinuteOfHour(), replace);
    put(doc, "second." + suffix, d.getSecondOfMinute(), replace);
    put(doc, "day_of_week." + suffix, d.getDayOfWeek(), replace);
    put(doc, "day_of_year." + suffix, d.getDayOfYear(), replace);
    put(doc, "week_of_year." + suffix, d.getWeekOfWeekyear(), replace);
  }

  private static void put(PipelineDocument doc, String name, int value, boolean replace) {
    if (replace) doc.setField(name, value);
    else doc.addField(name, value);
  }

  /** Solr's date form, in UTC: 2016-05-01T08:00:00.000Z. */
  public static String solrFormat(DateTime dt) {
    return SOLR_FORMAT.print(dt);
  }

  public static String solrFormat(Date date) {
    return SOLR_FORMAT.print(date.getTime());
  }

  /** ISO 8601 with the date's own offset: 2016-05-01T10:00:00.000+02:00. */
  public static String zonedFormat(DateTime dt) {
    return ZONED_FORMAT.withZone(dt.getZone()).print(dt);
  }

  /**
   * Reads the text as epoch milliseconds. When it is not a number: throws NumberFormatException if
   * failOnError, else returns Long.MIN_VALUE.
   */
  public static long toEpoch(String text, boolean failOnError) {
    try {
      return Long.parseLong(text.trim());
    } catch (RuntimeException e) {
      if (failOnError) throw new NumberFormatException("Not an epoch: " + text);
      return Long.MIN_VALUE;
    }
  }
}
