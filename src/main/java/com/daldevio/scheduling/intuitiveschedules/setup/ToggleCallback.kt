/*
 * Adapts a no-argument callback to a Boolean listener; every call runs it, whatever the value.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

internal class ToggleCallback(
    private val callback: () -> Unit
) : (Boolean) -> Unit {

    fun handleChange(isOn: Boolean) {
        callback()
    }

    override fun invoke(isOn: Boolean) {
        handleChange(isOn)
    }
}
