/*
 * Answers one value read with a StoreEvent holding only the node key and its children count, or
 * fails the Single with RxFirebaseException if the read is cancelled.
 */
package unnamed

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.daldevio.firebase.rx.RxFirebaseException
import io.reactivex.rxjava3.core.SingleEmitter

internal class SingleValueListener<T : Any> constructor(private val emitter: SingleEmitter<StoreEvent<T>>) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        emitter.onError(RxFirebaseException(databaseError))
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        emitter.onSuccess(StoreEvent(dataSnapshot.key!!, dataSnapshot.childrenCount))
    }
}
