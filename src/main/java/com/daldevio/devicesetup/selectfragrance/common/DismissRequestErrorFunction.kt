/*
 * Wraps the view model's dismissRequestError call as a no-argument function object.
 */
package com.daldevio.devicesetup.selectfragrance.common

class DismissRequestErrorFunction(private val receiver: SetFragranceHomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.dismissRequestError()
    }
}
