/*
 * Models the app session as one of four states; only SignedIn carries a user, and each state is
 * kept through code shrinking and marked immutable for Compose.
 */
package com.daldevio.android.core

import androidx.annotation.Keep
import androidx.compose.runtime.Immutable

import com.daldevio.base.entities.PuraUser

@Keep
sealed class AppSessionState {
    @Keep
    @Immutable
    data object Unknown : AppSessionState()

    @Keep
    @Immutable
    data class SignedIn(val user: PuraUser) : AppSessionState()

    @Keep
    @Immutable
    data object SignedOut : AppSessionState()

    @Keep
    @Immutable
    data object SigningOut : AppSessionState()
}
