/*
 * Invoking this wrapper calls details.action() and returns its result.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.IButtonDetails

class TextButtonAction(private val details: IButtonDetails) {
    operator fun invoke() = details.action()
}
