/*
 * Checked exception for failed file-system calls; it extends IOException, so code catching
 * IOException catches it too.
 */
package crawler.common.filesystem;

import java.io.IOException;

/**
 * A file-system operation failed.
 */
public class FSException extends IOException {

  private static final long serialVersionUID = 1L;

  public FSException(final String msg) {
    super(msg);
  }

  public FSException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
