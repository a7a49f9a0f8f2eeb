package crawler.common;

import java.util.HashSet;

/**
 * The aliases of one canonical ID, plus the dedupe signature that made them aliases (null for fetch-time aliases).
 */
public class Aliases extends HashSet<String> {

  private static final long serialVersionUID = 1L;

  private Long signature;

  public Long getSignature() {
    return this.signature;
  }

  public void setSignature(final Long signature) {
    this.signature = signature;
  }
}
