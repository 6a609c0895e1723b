/*
 * Invoking this wrapper calls details.action() and returns that call's result.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails

class FilledButtonAction(private val details: SecondaryPrimaryButtonDetails) {
    operator fun invoke() = details.action()
}
