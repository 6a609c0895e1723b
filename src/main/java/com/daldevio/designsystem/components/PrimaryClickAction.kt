/*
 * Calls the primary button details' action directly when invoked, with no debouncing.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.PrimaryButtonDetails

class PrimaryClickAction(private val details: PrimaryButtonDetails) : () -> Unit {
    fun invokeAction() {
        details.action()
    }

    override fun invoke() = invokeAction()
}
