/*
 * Single shared function object that ignores its argument, null included, and returns null.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

internal object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
