/*
 * Returns null for any argument, including null, and ignores the argument.
 */
package com.daldevio.awaymode.locationsetup

internal object NullMapper : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? {
        return null
    }
}
