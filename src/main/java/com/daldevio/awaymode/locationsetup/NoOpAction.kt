/*
 * A shared no-argument callback whose invocation has no effect.
 */
package com.daldevio.awaymode.locationsetup

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
