package com.daldevio.scheduling.intuitiveschedulesversion2.setup

/** Runs an action first, then passes the new value on to the listener. */
class BooleanChangeHandler(
    private val beforeToggle: () -> Unit,
    private val listener: (Boolean) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Runs on every call, before the listener gets the value.
        beforeToggle()
        listener(value)
    }
}
