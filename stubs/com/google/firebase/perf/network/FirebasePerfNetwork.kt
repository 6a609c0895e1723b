// Stand-in for firebase-perf (network wrappers): each call goes straight to the wrapped request, untraced.
package com.google.firebase.perf.network

import java.io.InputStream
import java.net.URL
import okhttp3.Call
import okhttp3.Callback

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection

    @JvmStatic
    fun openStream(url: URL): InputStream = url.openStream()
}

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
