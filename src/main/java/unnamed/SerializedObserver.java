/*
 * Whichever thread finds emitting clear delivers directly, outside the lock, then drains what
 * others queued meanwhile; threads that find it set only append to the queue. terminated is
 * volatile so late calls can bail out before locking, and once a terminal event is taken emitting
 * is never cleared again.
 */
package unnamed;

/**
 * Wraps another Observer into a serialized Observer and allows only single-threaded, event at-a-time
 * message delivery in a re-entrant fashion (i.e., nested onXXX calls happen
 * after the previous ones have finished, queuing up in the current thread).
 */
public final class SerializedObserver implements Observer, Disposable {
    public final Observer downstream;
    public final boolean delayError;

    /**
     * Capacity of each link in the append-only queue.
     */
    static final int QUEUE_LINK_SIZE = 4;

    public Disposable upstream;

    /**
     * Both guarded by this: emitting marks an active emitter, queue holds events that arrived
     * while it ran.
     */
    public boolean emitting;
    public AppendOnlyLinkedArrayList queue;
    public volatile boolean terminated;

    public SerializedObserver(Observer actual) {
        this(actual, false);
    }

    public SerializedObserver(Observer actual, boolean async) {
        downstream = actual;
        delayError = async;
    }

    /**
     * Emits any queued notifications.
     */
    public void drainLoop() {
        // Each pass takes the whole queue under the lock and replays it outside; a null queue ends
        // emission and hands the role to the next caller.
        for (;;) {
            AppendOnlyLinkedArrayList q;

            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // A true result from accept stops draining with emitting still set.
            if (q.accept(downstream)) {
                return;
            }
        }
    }

    @Override
    public void onSubscribe(Disposable s) {
        if (DisposableHelper.validate(this.upstream, s)) {
            this.upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onNext(Object t) {
        if (terminated) {
            return;
        }
        // Null becomes a disposal of upstream plus an error downstream.
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(QUEUE_LINK_SIZE);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        // Delivered outside the lock, so a nested call from downstream finds emitting set and
        // queues instead of recursing.
        downstream.onNext(t);

        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // An error after termination goes to the global RxJavaPlugins handler instead of
        // downstream.
        if (terminated) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (terminated) {
                reportError = true;
            } else {
                reportError = false;
                if (emitting) {
                    // The error is marked terminal although an emitter is still running; with
                    // delayError it follows queued items, otherwise it is stored through setFirst.
                    terminated = true;
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(QUEUE_LINK_SIZE);
                        queue = q;
                    }
                    Object error = NotificationLite.error(t);
                    if (delayError) {
                        q.add(error);
                    } else {
                        q.setFirst(error);
                    }
                    return;
                }
                // emitting is set and never cleared, which blocks any later delivery.
                terminated = true;
                emitting = true;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(QUEUE_LINK_SIZE);
                    this.queue = q;
                }
                // Completion queued while emitting leaves terminated false until the drainer
                // reaches it.
                q.add(NotificationLite.complete());
                return;
            }
            terminated = true;
            emitting = true;
        }
        downstream.onComplete();
    }
}
