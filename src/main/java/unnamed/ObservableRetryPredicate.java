/*
 * Resubscribes to an upstream source after errors, while retries remain and predicate accepts the
 * error. subscribeActual gives the downstream one SubscriptionArbiter, then RetryObserver
 * subscribes itself to the source. Each onError either forwards the error or calls drain to
 * subscribe again. produced counts the items emitted on the current subscription and is reported
 * to the arbiter before each resubscribe.
 */
package unnamed;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicInteger;

public final class ObservableRetryPredicate extends UpstreamOperator {

  public final ValuePredicate predicate;

  public final long count;

  public ObservableRetryPredicate(FlowStream source, long count, ValuePredicate predicate) {
    super(source);
    this.predicate = predicate;
    this.count = count;
  }

  @Override
  public void subscribeActual(StreamSubscriber subscriber) {
    // One arbiter is handed to the downstream once and reused for every resubscription;
    // onSubscribe passes each new upstream subscription to it.
    SubscriptionArbiter arbiter = new SubscriptionArbiter(false);
    subscriber.onSubscribe(arbiter);
    new RetryObserver(subscriber, this.count, this.predicate, arbiter, this.source).drain();
  }

  public static final class RetryObserver extends AtomicInteger implements FlowSubscriber {

    private static final long serialVersionUID = -7098360935104053232L;

    public final StreamSubscriber downstream;

    public final SubscriptionArbiter arbiter;

    public final StreamPublisher source;

    public final ValuePredicate predicate;

    /**
     * Retries left. Long.MAX_VALUE means unlimited and is never decremented.
     */
    public long remaining;

    public long produced;

    public RetryObserver(StreamSubscriber downstream, long count, ValuePredicate predicate, SubscriptionArbiter arbiter, StreamPublisher source) {
      this.downstream = downstream;
      this.arbiter = arbiter;
      this.source = source;
      this.predicate = predicate;
      this.remaining = count;
    }

    @Override
    public void onSubscribe(StreamSubscription d) {
      this.arbiter.setSubscription(d);
    }

    @Override
    public void onNext(Object t) {
      ++this.produced;
      this.downstream.onNext(t);
    }

    @Override
    public void onError(Throwable t) {
      // The check uses the value from before the decrement. With count 2, the first two errors may
      // retry and the third, seeing 0, goes downstream. With count 0 the first error is forwarded
      // at once.
      long remaining = this.remaining;
      if (remaining != Long.MAX_VALUE) {
        this.remaining = remaining - 1L;
      }
      if (remaining == 0L) {
        this.downstream.onError(t);
      } else {
        boolean shouldRetry;
        try {
          shouldRetry = this.predicate.test(t);
        } catch(Throwable ex) {
          ErrorUtils.throwIfFatal(ex);
          this.downstream.onError(new CompositeException(t, ex));
          return;
        }
        if (!shouldRetry) {
          this.downstream.onError(t);
        } else {
          this.drain();
        }
      }
    }

    @Override
    public void onComplete() {
      this.downstream.onComplete();
    }

    // Resubscribes to the source; concurrent requests are coalesced via the missed counter
    public void drain() {
      // The atomic counter lets only the first caller run the loop. A drain call made while the
      // loop runs, such as a synchronous error during subscribe, only increments the counter. The
      // loop then subscribes again for that call instead of recursing.
      if (this.getAndIncrement() == 0) {
        int missed = 1;
        for(;;) {
          // Returns once the downstream has cancelled and leaves the counter raised, so any later
          // drain call does nothing.
          if (this.arbiter.isCancelled()) {
            return;
          }
          // Items from the finished subscription are reported to the arbiter before resubscribing.
          // The tally is reset so those items are not counted twice.
          long p = this.produced;
          if (p != 0L) {
            this.produced = 0L;
            this.arbiter.produced(p);
          }
          this.source.subscribe(this);
          missed = this.addAndGet(-missed);
          if (missed == 0) {
            break;
          }
        }
      }
    }
  }
}
