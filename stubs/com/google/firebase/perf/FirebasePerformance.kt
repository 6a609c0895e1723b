// Stand-in for firebase-perf (FirebasePerformance): keeps the collection switch, records nothing.
package com.google.firebase.perf

import com.google.firebase.Firebase

class FirebasePerformance private constructor() {
    /**
     * Starts false here; Firebase reports true unless collection has been turned off.
     */
    var isPerformanceCollectionEnabled: Boolean = false
        private set

    fun setPerformanceCollectionEnabled(enabled: Boolean) {
        isPerformanceCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
