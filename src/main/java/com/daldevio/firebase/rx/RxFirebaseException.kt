package com.daldevio.firebase.rx

import unnamed.FirebaseError

/**
 * No message is passed to Exception, so toString carries the text, as "RxFirebaseException |
 * <error>".
 */
class RxFirebaseException(val error: FirebaseError) : Exception() {
    override fun toString(): String {
        return "${RxFirebaseException::class.java.simpleName} | $error"
    }
}
