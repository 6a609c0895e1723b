// Stand-in for firebase-perf (Trace): records nothing and sends nothing.
package com.google.firebase.perf.metrics

class Trace private constructor() {
    fun start() {}
    fun stop() {}

    companion object {
        @JvmStatic
        fun create(name: String): Trace = Trace()
    }
}
