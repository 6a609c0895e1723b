/*
 * Clears focus, validates the verification code, new password and confirmation fields, and calls
 * the submit callback with the new password and code only when all three pass.
 */
package com.daldevio.auth.changepassword

import unnamed.UserChangePasswordData

import androidx.compose.ui.focus.FocusManager

import com.daldevio.designsystem.components.valitextinput.ValiTextInputState

suspend fun submitChangePasswordForm(
    focusManager: FocusManager,
    verificationCodeState: ValiTextInputState,
    newPasswordState: ValiTextInputState,
    confirmNewPasswordState: ValiTextInputState,
    onSubmitClick: (UserChangePasswordData) -> Unit
) {
    focusManager.clearFocus()
    // Every field is validated so that all errors are shown at once
    val verifyCode = verificationCodeState.validate()
    val newPassword = newPasswordState.validate()
    val confirmNewPassword = confirmNewPasswordState.validate()
    if (verifyCode && newPassword && confirmNewPassword) {
        // A null field value becomes an empty string. The confirmation value is not passed on;
        // only its validation result counts.
        onSubmitClick.invoke(
            UserChangePasswordData(newPasswordState.value ?: "", verificationCodeState.value ?: "")
        )
    }
}
