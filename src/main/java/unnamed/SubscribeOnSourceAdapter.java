/*
 * Adapts a completion-only source into an observable. Each subscription wraps the downstream
 * observer in ObserverWrapper and subscribes that wrapper to the source. The wrapper passes
 * completion and errors straight through and forwards dispose and isDisposed to the stored
 * upstream handle. It also acts as a queue that is always empty and never yields an item.
 */
package unnamed;

public final class SubscribeOnSourceAdapter extends AbstractObservable {
    @Override
    public void subscribeActual(DownstreamObserver observer) {
        this.source.subscribe(new ObserverWrapper(observer));
    }

    public final CompletionSource source;

    public SubscribeOnSourceAdapter(CompletionSource completionSource) {
        this.source = completionSource;
    }

    public static final class ObserverWrapper extends EmptyQueueBase implements CompletionObserver {
        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onSubscribe(UpstreamHandle disposable) {
            // The handle is stored, and downstream notified, only when UpstreamHandles.validate
            // accepts it.
            if (UpstreamHandles.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void clear() {
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public int requestFusion(int mode) {
            // Keeps only the bit with value 2 from the requested mode. For example, a mode of 3
            // returns 2 and a mode of 1 returns 0.
            return mode & 2;
        }

        @Override
        public Void poll() {
            return null;
        }

        public UpstreamHandle upstream;
        public final DownstreamObserver downstream;

        public ObserverWrapper(DownstreamObserver observer) {
            this.downstream = observer;
        }
    }
}
