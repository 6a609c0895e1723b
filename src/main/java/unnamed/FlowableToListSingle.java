/*
 * Adapts a flowable into a single by gathering every source item into a supplied collection.
 * Subscribing first asks the supplier for a fresh collection, then attaches a CollectSubscriber
 * that requests everything, adds each item, and hands the collection downstream once on completion
 * or the error on failure. fuseToFlowable rebuilds the same operator as a flowable with the same
 * source and supplier.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Collects the values of the source sequence into a collection that is emitted
 * as a single value when the source completes.
 */
public final class FlowableToListSingle extends Single implements FuseToFlowable {

    /** The source flowable. */
    public final Flowable source;
    /** The factory to create the collection. */
    public final Callable collectionSupplier;

    public FlowableToListSingle(Flowable source) {
        // Defaults to the ArrayListSupplier callable, so each subscription gets its own
        // collection.
        this(source, ArrayListSupplier.asCallable());
    }

    @Override
    public void subscribeActual(SingleObserver s) {
        Collection collection;
        try {
            // A null collection or a throwing supplier ends here: the observer gets the error and
            // the source is never subscribed.
            collection = (Collection) ObjectHelper.requireNonNull(collectionSupplier.call(), "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable e) {
            // Fatal errors are rethrown before the observer can see them.
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, s);
            return;
        }

        source.subscribe(new CollectSubscriber(s, collection));
    }

    @Override
    public Flowable fuseToFlowable() {
        return RxJavaPlugins.onAssembly(new FlowableToList(source, collectionSupplier));
    }

    public FlowableToListSingle(Flowable source, Callable collectionSupplier) {
        this.source = source;
        this.collectionSupplier = collectionSupplier;
    }

    /**
     * The subscriber consuming the source values and notifying the single observer
     * on completion.
     */
    public static final class CollectSubscriber implements FlowableSubscriber, Disposable {

        /** The single observer. */
        public final SingleObserver downstream;
        /** The collection. */
        public Collection collection;
        /** The subscription to the source. */
        public Subscription upstream;

        public CollectSubscriber(SingleObserver actual, Collection collection) {
            downstream = actual;
            this.collection = collection;
        }

        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // Unbounded demand: the whole sequence is buffered in memory before anything
                // reaches the observer.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            collection.add(t);
        }

        @Override
        public void onError(Throwable t) {
            // Dropping the reference releases the buffered items once the sequence fails.
            collection = null;
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            upstream = SubscriptionHelper.CANCELLED;
            // Success carries the same collection instance that received every onNext.
            downstream.onSuccess(collection);
        }
    }
}
