/*
 * Screen state: idle, or busy while a sign-out is running.
 */
package com.daldevio.auth.confirmaccount

enum class ConfirmAccountScreenUiState {
    IDLE,
    IN_PROGRESS
}
