package com.daldevio.cardiffusercontrol.diffusersettings

// Returns null for every item, e.g. as a lazy list content type.
internal object NullInvoker : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?) = null
}
