/*
 * Builds the default password validators, in this order: no spaces, then at least six characters,
 * then any caller extras appended as given. The error messages come from string resources, so the
 * function must be called during composition.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource

import com.daldevio.base.R

object ValiPasswordInputDefault {

    @Composable
    @ReadOnlyComposable
    fun defaultPasswordValidators(
        vararg extraValidators: ValiTextValidator
    ): List<ValiTextValidator> {
        return listOf(
            ValiTextValidator(
                stringResource(R.string.error_password_spaces)
            ) {
                it.hasNoSpaces()
            },
            ValiTextValidator(
                stringResource(R.string.error_password_length)
            ) {
                it.hasMinLength()
            },
            *extraValidators
        )
    }

    /**
     * Counts chars, so "abc12" (5) fails and "abc123" (6) passes.
     */
    private fun String.hasMinLength() = this.length >= 6
    /**
     * Checks only the plain space character; tabs and other whitespace pass.
     */
    private fun String.hasNoSpaces() = !this.contains(" ")
}
