package crawler.common;

import java.io.Serializable;

/**
 * What an alias ID points to: the canonical ID, plus the parent and depth at which the alias was found, its
 * link-flag and its age in crawl cycles.
 */
public class AliasTarget implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String id;
  private String parentID;
  private int depth;
  private boolean linked = true;
  private int age;

  public AliasTarget(final String id, final String parentID, final int depth) {
    this.id = id;
    this.parentID = parentID;
    this.depth = depth;
  }

  public String getID() {
    return this.id;
  }

  public String getParentID() {
    return this.parentID;
  }

  public void setParentID(final String parentID) {
    this.parentID = parentID;
  }

  public int getDepth() {
    return this.depth;
  }

  public void setDepth(final int depth) {
    this.depth = depth;
  }

  public boolean isLinked() {
    return this.linked;
  }

  public void link() {
    this.linked = true;
  }

  public void unlink() {
    this.linked = false;
  }

  public int getAge() {
    return this.age;
  }

  public void incAge() {
    this.age++;
  }

  @Override
  public String toString() {
    return "AliasTarget[id=" + this.id + ", parent=" + this.parentID + ", depth=" + this.depth + ", linked=" + 
        this.linked + ", age=" + this.age + "]";
  }
}
