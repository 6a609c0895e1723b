/*
 * Wraps DatabaseReference listeners as RxJava Flowables: each create call builds a listener,
 * registers it on the reference and sets the emitter's cancellable, so disposing the subscription
 * removes that same listener. Whole-value observers use LATEST backpressure, so a lagging
 * subscriber only receives the newest Optional, and unlike observeChildEvents they apply no
 * subscribeOn. Decoding and error mapping live in the listener classes; these functions only wire
 * them to streams.
 */
package unnamed

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.GenericTypeIndicator
import com.daldevio.base.rx.Optional
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Emits child events on the io scheduler, buffering all of them under backpressure. With a
 * predicate, a one-off read of the node is merged in; its initialization event only goes to the
 * predicate with the children count and never reaches subscribers.
 */
fun <T : Any> observeChildEvents(reference: DatabaseReference, clazz: Class<T>, ignoreCastErrors: Boolean, predicate: ((Long?) -> Unit)?): Flowable<StoreEvent<T>> = Flowable
        .create<StoreEvent<T>>({ emitter -> reference.attachChildListener(clazz, ignoreCastErrors, emitter) }, BackpressureStrategy.BUFFER)
        .let { observable ->
            if (predicate != null) {
                // mergeWith keeps the child stream running after the one-shot read completes. The
                // filter sits after the merge, so it sees events from both sources but drops only
                // the initialization one.
                observable.mergeWith(
                        Single
                                .create<StoreEvent<T>> { reference.attachSingleValueListener(it) }
                                .toFlowable()
                )
                        .filter { handleChildEvent(predicate, it) }
                        .subscribeOn(Schedulers.io())
            } else
                observable.subscribeOn(Schedulers.io())
        }

/**
 * Flowable.create runs this on each subscription, so every subscriber gets its own listener.
 */
private fun <T : Any> DatabaseReference.attachChildListener(clazz: Class<T>, ignoreCastErrors: Boolean, emitter: FlowableEmitter<StoreEvent<T>>) {
    val listener = ChildEventEmitter(emitter, clazz, ignoreCastErrors)
    // removeEventListener finds a listener by instance, so the cancel action captures this exact
    // ChildEventEmitter.
    emitter.setCancellable { detachChildListener(listener) }
    addChildEventListener(listener)
}

private fun DatabaseReference.detachChildListener(listener: ChildEventEmitter<*>) {
    removeEventListener(listener)
}

private fun <T : Any> DatabaseReference.attachSingleValueListener(singleEmitter: SingleEmitter<StoreEvent<T>>) {
    // No cancellable is set here; a single-value listener is removed by Firebase after its one
    // callback.
    addListenerForSingleValueEvent(SingleValueListener(singleEmitter))
}

// Initialization events only report the children count and are filtered out of the stream.
private fun handleChildEvent(predicate: (Long?) -> Unit, firebaseChildEvent: StoreEvent<*>): Boolean =
        if (firebaseChildEvent.isInitialization) {
            predicate.invoke(firebaseChildEvent.childrenCount)
            false
        } else {
            true
        }

fun <T : Any> observeGenericValue(reference: DatabaseReference, genericType: GenericTypeIndicator<T>): Flowable<Optional<T>> =
Flowable.create<Optional<T>>({ emitter -> reference.attachGenericListener(genericType, emitter) }, BackpressureStrategy.LATEST)

private fun <T : Any> DatabaseReference.attachGenericListener(genericType: GenericTypeIndicator<T>, emitter: FlowableEmitter<Optional<T>>) {
    val listener = GenericValueListener(genericType, emitter)
    emitter.setCancellable { detachGenericListener(listener) }
    addValueEventListener(listener)
}

private fun DatabaseReference.detachGenericListener(listener: GenericValueListener<*>) {
    removeEventListener(listener)
}

/**
 * ignoreCastErrors defaults to true, so undecodable values arrive as empty Optionals instead of
 * failing the stream.
 */
fun <T : Any> observeValue(reference: DatabaseReference, clazz: Class<T>, ignoreCastErrors: Boolean = true): Flowable<Optional<T>> =
Flowable.create<Optional<T>>({ emitter -> reference.attachValueListener(clazz, ignoreCastErrors, emitter) }, BackpressureStrategy.LATEST)

private fun <T : Any> DatabaseReference.attachValueListener(clazz: Class<T>, ignoreCastErrors: Boolean, emitter: FlowableEmitter<Optional<T>>) {
    val listener = ValueListener(clazz, emitter, ignoreCastErrors)
    emitter.setCancellable { detachValueListener(listener) }
    addValueEventListener(listener)
}

private fun DatabaseReference.detachValueListener(listener: ValueListener<*>) {
    removeEventListener(listener)
}
