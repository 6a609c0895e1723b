/*
 * Sends a code to the click callback only after its input state validates, and passes the non-null
 * value.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.designsystem.components.valitextinput.ValiTextInputState

private suspend fun submitVerificationCode(
    verificationCodeState: ValiTextInputState,
    onVerifyEmailClick: (String) -> Unit
) {
    if (verificationCodeState.validate()) onVerifyEmailClick(verificationCodeState.nonNullValue)
}
