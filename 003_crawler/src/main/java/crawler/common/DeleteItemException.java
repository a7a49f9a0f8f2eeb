/*
 * Records which emitter's delete batch failed, alongside the message and cause.
 */
package crawler.common;

/**
 * A batch of deletes failed in one emitter.
 */
public class DeleteItemException extends Exception {

  private static final long serialVersionUID = 1L;

  private final int emitterIndex;

  public DeleteItemException(final String msg, final Throwable cause, final int emitterIndex) {
    super(msg, cause);
    this.emitterIndex = emitterIndex;
  }

  public int getEmitterIndex() {
    return this.emitterIndex;
  }
}
