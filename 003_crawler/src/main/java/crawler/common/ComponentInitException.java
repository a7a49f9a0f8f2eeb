package crawler.common;

/**
 * A component could not be created or initialized.
 */
public class ComponentInitException extends Exception {

  private static final long serialVersionUID = 1L;

  public ComponentInitException(final String msg) {
    super(msg);
  }

  public ComponentInitException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
