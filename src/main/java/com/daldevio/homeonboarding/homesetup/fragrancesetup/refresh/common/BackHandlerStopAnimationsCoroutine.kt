/*
 * Runs the supplied stop-animations suspend function once each time run is called.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

private class BackHandlerStopAnimationsCoroutine(
    private val stopAnimations: suspend () -> Unit,
) {
    public suspend fun run() {
        stopAnimations()
    }
}
