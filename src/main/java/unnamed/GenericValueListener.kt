/*
 * Turns each value change at a database node into an Optional on a Flowable emitter. It decodes
 * through a GenericTypeIndicator so parameterised types such as lists or maps can be read. Decode
 * failures and cancellation both end the stream with an error.
 */
package unnamed

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.daldevio.base.rx.Optional
import com.daldevio.firebase.rx.RxFirebaseCastException
import com.daldevio.firebase.rx.RxFirebaseException
import io.reactivex.rxjava3.core.FlowableEmitter

internal class GenericValueListener<T : Any> constructor(private val genericType: GenericTypeIndicator<T>, private val emitter: FlowableEmitter<Optional<T>>) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        emitter.tryOnError(RxFirebaseException(databaseError))
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        try {
            val value = dataSnapshot.getValue(genericType)
            if (value == null && dataSnapshot.value != null) {
                // A null result for a non-null raw value means the cast failed
                emitter.tryOnError(RxFirebaseCastException("Unable to cast response to " + genericType.javaClass.simpleName))
            } else {
                // A missing node gives null from both reads, so it is emitted as an empty Optional
                // rather than an error.
                emitter.onNext(Optional(value))
            }
        } catch (e: DatabaseException) {
            val key = dataSnapshot.key
            // The key goes into the message and is also passed separately to the exception.
            emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ")", genericType.javaClass, key, e))
        }
    }
}
