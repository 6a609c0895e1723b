/*
 * Runs the secondary primary button details' action when invoked, letting those details serve as a
 * click callback.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails

class SecondaryClickAction(private val details: SecondaryPrimaryButtonDetails) : () -> Unit {
    fun invokeAction() {
        details.action()
    }

    override fun invoke() {
        invokeAction()
    }
}
