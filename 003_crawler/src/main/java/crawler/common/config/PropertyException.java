/*
 * Checked exception for a property declaration that cannot be read, such as a declared default
 * that does not parse as its declared type.
 */
package crawler.common.config;

/**
 * A {@link crawler.common.config.annotations.Property} declaration cannot be read.
 */
public class PropertyException extends Exception {

  private static final long serialVersionUID = 1L;

  public PropertyException(final String msg) {
    super(msg);
  }

  public PropertyException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
