package crawler.common.splitter;

import crawler.common.Content;
import crawler.common.EmbeddedContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Applies the first of its splitters that fits, then splits each embedded content again (e.g. a CSV file inside a
 * zip); the result lists nested containers (without their raw content) followed by their own embedded contents.
 */
public class RecursiveSplitter implements Splitter {

  private final List<Splitter> splitters;

  public RecursiveSplitter(final List<Splitter> splitters) {
    this.splitters = new ArrayList<Splitter>(splitters);
  }

  @Override
  public EmbeddedContent[] split(final Content content) throws Exception {
    for (final Splitter s : this.splitters) {
      final EmbeddedContent[] children = s.split(content);
      if (null == children)
        continue;
      final List<EmbeddedContent> all = new ArrayList<EmbeddedContent>(children.length);
      for (final EmbeddedContent child : children) {
        final EmbeddedContent[] grandChildren = split(child);
        all.add(child);
        if (null != grandChildren) {
          child.nullifyRawContent();
          all.addAll(Arrays.asList(grandChildren));
        }
      }
      return all.toArray(new EmbeddedContent[all.size()]);
    }
    return null;
  }
}
