/*
 * Result holding a throwable; delivering it hands that throwable and the observer to
 * ErrorSignals.error.
 */
package unnamed;

public final class ErrorResult extends BaseResult {
    public final Throwable error;

    public ErrorResult(final Throwable error) {
        this.error = error;
    }

    @Override
    public void deliverTo(final CompletionObserver observer) {
        ErrorSignals.error(this.error, observer);
    }
}
