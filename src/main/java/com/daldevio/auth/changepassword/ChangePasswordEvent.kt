package com.daldevio.auth.changepassword

/**
 * One-shot results of the set-new-password screen; AuthChangePasswordViewModel holds the pending one
 * until the screen calls onEventHandled.
 */
sealed interface ChangePasswordEvent {
    data object CodeExpired : ChangePasswordEvent
    data object CodeInvalid : ChangePasswordEvent
    data class UnknownError(val errorMessage: String) : ChangePasswordEvent
    data class CodeRenewed(val email: String) : ChangePasswordEvent
    data class CodeResent(val email: String) : ChangePasswordEvent
    data class PasswordChanged(val email: String, val newPassword: String) : ChangePasswordEvent
    data object SignIn : ChangePasswordEvent
    data object SignInFailure : ChangePasswordEvent
}
