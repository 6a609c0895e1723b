/*
 * Runs the details' action when called, so the details can be passed as a plain function.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.PrimaryButtonDetails

class ActionInvoker(private val details: PrimaryButtonDetails) : () -> Unit {
    fun invokeAction() {
        details.action()
    }

    override fun invoke() = invokeAction()
}
