/*
 * Exception whose message is the given text, which may be null.
 */
package com.daldevio.base.entities

class PermissionNeededException(private val errorMsg: String?) : Exception() {

    override val message: String?
        get() = errorMsg
}
