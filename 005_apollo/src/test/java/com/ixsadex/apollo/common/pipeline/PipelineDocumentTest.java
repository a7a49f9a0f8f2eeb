/*
 * Checks PipelineDocument's JSON round trip, the independence of its copy constructor, and how its
 * field getters behave for absent fields and for a document without an explicit id.
 */
package com.ixsadex.apollo.common.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class PipelineDocumentTest {

  @Test
  public void jsonFormRoundTripsAndUsesOnlyTheDocumentKeys() throws Exception {
    ObjectMapper mapper = ObjectMapperFactory.create();
    PipelineDocument doc = new PipelineDocument("d1");
    doc.addField("tag", "a");
    doc.addField("tag", "b", "creator", "test");
    doc.getMetadata().put("source", "unit");
    // Takes the commands of a new commit document, so this document carries exactly one command
    // named "commit".
    doc.addCommands(PipelineDocument.newCommit().getCommands());

    Map<?, ?> json = mapper.readValue(mapper.writeValueAsString(doc), Map.class);
    // Any JSON key outside JSON_FIELD_SET fails the test.
    assertTrue(PipelineDocument.JSON_FIELD_SET.containsAll(json.keySet()));

    PipelineDocument back = mapper.readValue(mapper.writeValueAsString(doc), PipelineDocument.class);
    assertEquals("d1", back.getId());
    assertEquals(Arrays.<Object>asList("a", "b"), back.getFieldValues("tag"));
    // The "creator" metadata was given only to the second "tag" value, hence index 1.
    assertEquals("test", back.getFields("tag").get(1).getMetadata("creator"));
    assertEquals("unit", back.getMetadata().get("source"));
    assertEquals("commit", back.getCommands().get(0).getName());
  }

  @Test
  public void copyIsIndependentAndSetFieldReplacesAllValues() {
    PipelineDocument doc = new PipelineDocument("d1");
    doc.addField("f", 1);
    doc.addField("f", 2);
    // Changes to the copy below, both values and field metadata, must not show up in the original.
    PipelineDocument copy = new PipelineDocument(doc);
    // setField replaces both values 1 and 2 with the single value 3.
    copy.setField("f", 3);
    copy.getFirstField("f").addMetadata("k", "v");

    assertEquals(Arrays.<Object>asList(1, 2), doc.getFieldValues("f"));
    assertTrue(doc.getFirstField("f").getMetadata().isEmpty());
    assertEquals(Arrays.<Object>asList(3), copy.getFieldValues("f"));

    // the list handed out is a copy; absent fields give an empty list, not null
    doc.getFields("f").clear();
    // Clearing the returned list left the document's two values in place.
    assertEquals(2, doc.getFields("f").size());
    assertTrue(doc.getFields("missing").isEmpty());
    assertNull(doc.getFirstFieldValue("missing"));
    assertFalse(doc.hasField("missing"));

    // a document given no id (e.g. parsed JSON) is named by its "id" field
    PipelineDocument parsed = new PipelineDocument();
    parsed.addField("id", 7);
    // The numeric field value 7 comes back as the string "7".
    assertEquals("7", parsed.getId());
  }
}
