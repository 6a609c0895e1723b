/*
 * Wraps a DatabaseError, which toString prints after the simple class name.
 */
package com.daldevio.firebase.rx

import com.google.firebase.database.DatabaseError

class RxFirebaseException(val error: DatabaseError) : Exception() {
    override fun toString(): String {
        return "${RxFirebaseException::class.java.simpleName} | $error"
    }
}
