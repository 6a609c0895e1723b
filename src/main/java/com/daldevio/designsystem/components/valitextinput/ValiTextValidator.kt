/*
 * Pairs an error message with a predicate that the text is checked against.
 */
package com.daldevio.designsystem.components.valitextinput

data class ValiTextValidator(
    val error: String,
    val validator: (String) -> Boolean
)
