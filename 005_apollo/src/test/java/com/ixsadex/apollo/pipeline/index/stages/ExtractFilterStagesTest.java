/*
 * Tests the regex and lookup extractor stages and the regex, short-length and exclusion-list
 * filter stages, all registered together in one pipeline. List files for the lookup and exclusion
 * stages are written to a temporary folder, and their paths are placed in the JSON configs. Each
 * test runs documents through the configured stages and checks the extracted values, the
 * annotations, which values or documents are dropped, and which configs the schema refuses.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.index.stages.extract.LookupExtractorStage;
import com.ixsadex.apollo.pipeline.index.stages.extract.RegexExtractorStage;
import com.ixsadex.apollo.pipeline.index.stages.filter.ExclusionListFilterStage;
import com.ixsadex.apollo.pipeline.index.stages.filter.RegexFilterStage;
import com.ixsadex.apollo.pipeline.index.stages.filter.ShortLengthFilterStage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractFilterStagesTest extends StagePipelineTestBase {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    // One loader serves both stages that read word lists by file location.
    ResourceLoader loader = new ResourceLoader();
    start(new RegexExtractorStage(), new LookupExtractorStage(loader), new RegexFilterStage(),
        new ShortLengthFilterStage(), new ExclusionListFilterStage(loader));
  }

  /**
   * Writes each line as one UTF-8 line in a fresh temporary file.
   */
  private String list(String... lines) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    // Backslashes become slashes so the path can sit inside a JSON string, where a backslash would
    // start an escape.
    return f.getAbsolutePath().replace('\\', '/');
  }

  @Test
  public void regexGroupsAreExtractedAndAnnotated() throws Exception {
    // The Java literal \\\\d becomes \\d after the json() helper and \d once the JSON is read, so
    // group 1 captures each four-digit year.
    List<PipelineDocument> out = run(json("{'type':'regex-extractor','rules':[{'source':['text'],'target':'year_ss',"
        + "'pattern':'in (\\\\d{4})','group':1,'annotateAs':'YEAR'}]}"), doc("d", "text", "born in 1970, moved in 1999"));

    assertEquals(Arrays.<Object>asList("1970", "1999"), out.get(0).getFieldValues("year_ss"));
    Annotation first = out.get(0).getFirstField("text").getAnnotations().get(0);
    assertEquals("YEAR", first.getType());
    // The annotation covers the captured group: in "born in 1970" the match "in 1970" starts at 5,
    // but "1970" starts at 8.
    assertEquals(8, first.getStart());
  }

  @Test
  public void lookupFindsListAndInlineTermsIgnoringCase() throws Exception {
    String cities = list("new york", "paris");
    // CITY terms come from the list file and RIVER terms are given inline.
    List<PipelineDocument> out = run(json("{'type':'lookup-extractor','rules':[{'source':['text'],'target':'places_ss',"
        + "'entityTypeMap':{'CITY':['" + cities + "']},'additionalEntityMap':{'RIVER':['seine']}}]}"),
        doc("d", "text", "From New York to Paris, on the Seine."));

    // The lowercase terms match the capitalised text, and the values keep the document's own
    // spelling.
    assertEquals(Arrays.<Object>asList("New York", "Paris", "Seine"), out.get(0).getFieldValues("places_ss"));
  }

  @Test
  public void filtersDropMatchingShortAndListedValues() throws Exception {
    String stop = list("spam");
    // The three filters run in this order, each on the tag field only.
    List<String> stages = Arrays.asList(
        json("{'type':'regex-filter','filters':[{'sourceField':'tag','pattern':'\\\\d+'}]}"),
        json("{'type':'short-field-filter','filters':[{'sourceField':'tag','length':3}]}"),
        json("{'type':'exclusion-filter','filters':[{'sourceField':'tag','location':'" + stop + "','excludeValues':['junk']}]}"));
    // "42" is removed by the regex \d+, "ab" by the length filter, "SPAM" by the list entry
    // "spam", and "junk" by the inline exclusions; "keep" and the other field stay.
    PipelineDocument in = doc("d", "tag", "42", "tag", "ab", "tag", "SPAM", "tag", "junk", "tag", "keep", "other", "1");
    // The commit command must pass through the filters together with the filtered document.
    in.addCommand(new Command(Command.COMMIT));

    List<PipelineDocument> out = run(stages, in);

    assertEquals(Arrays.<Object>asList("keep"), out.get(0).getFieldValues("tag"));
    assertEquals("1", out.get(0).getFirstFieldValue("other"));
    assertEquals(Command.COMMIT, out.get(0).getCommands().get(0).getName());
  }

  @Test
  public void exclusionCanDropTheWholeDocument() throws Exception {
    // Group 1 of the regex takes the host from the URL, e.g. bad.example; with skipDocument a
    // match drops the whole document.
    List<PipelineDocument> out = run(json("{'type':'exclusion-filter','filters':[{'sourceField':'url',"
        + "'regexPattern':{'pattern':'//([^/]+)/','group':1},'excludeValues':['bad.example'],'skipDocument':true}]}"),
        doc("a", "url", "http://bad.example/x"), doc("b", "url", "http://good.example/y"));

    assertEquals(1, out.size());
    assertEquals("b", out.get(0).getId());
  }

  @Test
  public void badExtractAndFilterConfigsAreRefused() {
    // In order: an unbalanced group, a group number the pattern lacks, a lookup rule with no
    // source, a regex filter with no pattern, a non-numeric length, and an exclusion filter with
    // no filters.
    assertTrue(refused(json("{'type':'regex-extractor','rules':[{'source':['a'],'target':'b','pattern':'(x'}]}")));
    assertTrue(refused(json("{'type':'regex-extractor','rules':[{'source':['a'],'target':'b','pattern':'x','group':2}]}")));
    assertTrue(refused(json("{'type':'lookup-extractor','rules':[{'target':'b'}]}")));
    assertTrue(refused(json("{'type':'regex-filter','filters':[{'sourceField':'a'}]}")));
    assertTrue(refused(json("{'type':'short-field-filter','filters':[{'sourceField':'a','length':'long'}]}")));
    assertTrue(refused(json("{'type':'exclusion-filter'}")));
  }
}
