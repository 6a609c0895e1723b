package com.daldevio.android.diffuserlist.quickactions

import kotlin.reflect.KFunction

/**
 * Internal function to stop observation.
 */
internal fun stopObservation(stopDataObservation: androidx.compose.runtime.State<KFunction<Unit>>) {
    (stopDataObservation.value as () -> Unit).invoke()
}
