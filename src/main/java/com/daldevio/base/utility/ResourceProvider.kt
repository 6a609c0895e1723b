/*
 * Looks up strings and plurals by resource ID, so callers need not hold a Context.
 */
package com.daldevio.base.utility

interface ResourceProvider {
    fun getString(resourceId: Int, vararg args: Any): String
    fun getString(resourceId: Int): String
    fun getQuantityString(resourceId: Int, quantity: Int): String
}
