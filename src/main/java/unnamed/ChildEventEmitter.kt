/*
 * Turns Firebase child callbacks into StoreEvent items on an RxJava FlowableEmitter, each tagged
 * with the matching StoreEventType and, except for removals, the previous sibling's name. Each
 * callback decodes the snapshot into clazz. A DatabaseException raised there yields an event with
 * a null value when ignoreCastErrors is set. Otherwise it ends the stream with an
 * RxFirebaseCastException carrying the key and event type.
 */
package unnamed

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.daldevio.firebase.rx.RxFirebaseCastException
import com.daldevio.firebase.rx.RxFirebaseException
import io.reactivex.rxjava3.core.FlowableEmitter

class ChildEventEmitter<T : Any> internal constructor(
        private val emitter: FlowableEmitter<StoreEvent<T>>,
        private val clazz: Class<T>,
        private val ignoreCastErrors: Boolean
) : ChildEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        // tryOnError, unlike onError, does not send the error to the global RxJava handler when
        // the subscriber has already cancelled.
        emitter.tryOnError(RxFirebaseException(databaseError))
    }

    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
        try {
            // The key!! assumes every child snapshot has a key; a NullPointerException there is
            // not caught by the DatabaseException handler below.
            emitter.onNext(StoreEvent(dataSnapshot.key!!, dataSnapshot.getValue(clazz), StoreEventType.MOVED, previousChildName))
        } catch (e: DatabaseException) {
            val key = dataSnapshot.key
            if (ignoreCastErrors) {
                // For example, a string stored where clazz expects an object fails to convert and
                // still yields MOVED for that key, with a null value.
                emitter.onNext(StoreEvent(key!!, null, StoreEventType.MOVED, previousChildName))
            } else {
                // The message ends with the key, as in "... (key=abc)"; this error ends the flow,
                // so no later child events are delivered.
                emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ")", clazz, key, e, StoreEventType.MOVED))
            }
        }
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
        try {
            emitter.onNext(StoreEvent(dataSnapshot.key!!, dataSnapshot.getValue(clazz), StoreEventType.CHANGED, previousChildName))
        } catch (e: DatabaseException) {
            val key = dataSnapshot.key
            if (ignoreCastErrors) {
                emitter.onNext(StoreEvent(key!!, null, StoreEventType.CHANGED, previousChildName))
            } else {
                emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ")", clazz, key, e, StoreEventType.CHANGED))
            }
        }
    }

    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
        try {
            emitter.onNext(StoreEvent(dataSnapshot.key!!, dataSnapshot.getValue(clazz), StoreEventType.ADDED, previousChildName))
        } catch (e: DatabaseException) {
            val key = dataSnapshot.key
            if (ignoreCastErrors) {
                emitter.onNext(StoreEvent(key!!, null, StoreEventType.ADDED, previousChildName))
            } else {
                emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ")", clazz, key, e, StoreEventType.ADDED))
            }
        }
    }

    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
        try {
            emitter.onNext(StoreEvent(dataSnapshot.key!!, dataSnapshot.getValue(clazz), StoreEventType.REMOVED))
        } catch (e: DatabaseException) {
            val key = dataSnapshot.key
            if (ignoreCastErrors) {
                emitter.onNext(StoreEvent(key!!, null, StoreEventType.REMOVED))
            } else {
                emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ")", clazz, key, e, StoreEventType.REMOVED))
            }
        }
    }
}
