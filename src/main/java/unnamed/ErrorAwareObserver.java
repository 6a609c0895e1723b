/*
 * Extends EventEmitter with a disposable handoff and an error retry check.
 */
package unnamed;

public interface ErrorAwareObserver extends EventEmitter {

  void setDisposable(DisposableResource d);

  boolean shouldRetry(Throwable e);
}
