/*
 * Builds Handler-backed dispatchers: Main wraps an asynchronous handler on the main looper made by
 * createMainHandler, and createDispatcher wraps any given handler with an optional name.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

private const val MAX_DELAY = Long.MAX_VALUE / 2

@Volatile
private var choreographer: Choreographer? = null

/**
 * Any Throwable while creating the handler or dispatcher leaves Main null instead of failing
 * initialization.
 */
val Main: HandlerDispatcher? = try {
    HandlerDispatcherImpl(createMainHandler(Looper.getMainLooper(), true))
} catch (e: Throwable) {
    null
}

/**
 * On API 28 and later Handler.createAsync is called by reflection; below that the three-argument
 * constructor is tried with async true, falling back to a plain Handler if it is absent.
 */
fun createMainHandler(looper: Looper, async: Boolean): Handler = if (async && Build.VERSION.SDK_INT >= 28) {
    Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
} else {
    if (!async) {
        Handler(looper)
    } else
        try {
            Handler::class.java
                .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                .newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(looper)
        }
}

fun createDispatcher(handler: Handler, name: String?): HandlerDispatcher {
    return HandlerDispatcherImpl(handler, name)
}
