/*
 * Constants for the verification-code input; the two focus delays are milliseconds passed to
 * coroutine delay.
 */
package com.daldevio.designsystem.components.valitextinput

object ValiVerificationCodeInputDefaults {
    const val CODE_LENGTH = 6
    const val DEFAULT_VALIDATION_DELAY = 400L
    const val FOCUS_TRANSITION_DELAY = 50L
    const val CLEAR_FOCUS_TRANSITION_DELAY = 50L
}
