/*
 * Decodes each value change at a node into clazz and emits it as an Optional. Both failure routes,
 * a null decode of non-null data and a DatabaseException, are logged as Timber warnings. With
 * ignoreCastErrors a failure becomes an empty Optional and the stream continues; otherwise it ends
 * the flow with RxFirebaseCastException.
 */
package unnamed

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.w
import com.daldevio.base.rx.Optional
import com.daldevio.firebase.rx.RxFirebaseCastException
import com.daldevio.firebase.rx.RxFirebaseException
import io.reactivex.rxjava3.core.FlowableEmitter
import timber.log.Timber

internal class ValueListener<T : Any> constructor(private val clazz: Class<T>, private val emitter: FlowableEmitter<Optional<T>>, private val ignoreCastErrors: Boolean) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        emitter.tryOnError(RxFirebaseException(databaseError))
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        try {
            val value = dataSnapshot.getValue(clazz)
            // getValue also returns null for a missing node; checking the raw value separates an
            // absent node, emitted as empty, from data that would not convert.
            if (value == null && dataSnapshot.value != null) {
                Timber.w(Domain.FIREBASE, "RxFirebaseDatabase", "Unable to cast, value ignored? $ignoreCastErrors")
                if (ignoreCastErrors) {
                    emitter.onNext(Optional(null))
                } else {
                    emitter.tryOnError(RxFirebaseCastException("Unable to cast response (" + dataSnapshot.key + ") to " + clazz.simpleName))
                }
            } else {
                emitter.onNext(Optional(value))
            }
        } catch (e: DatabaseException) {
            Timber.w(Domain.FIREBASE, "RxFirebaseDatabase", "DatabaseException $e, value ignored? $ignoreCastErrors")
            if (ignoreCastErrors) {
                emitter.onNext(Optional(null))
            } else {
                val key = dataSnapshot.key
                // Unlike the branch above, this message also includes the raw value, as in "...
                // (key=age, value=abc)".
                emitter.tryOnError(RxFirebaseCastException(e.message + " (key=" + key + ", value=" + dataSnapshot.value + ")", clazz, key, e))
            }
        }
    }
}
