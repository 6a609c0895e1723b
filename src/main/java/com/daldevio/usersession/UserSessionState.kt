/*
 * Session states for UserSessionManager; the shown mapping produces every state except Unknown.
 */
package com.daldevio.usersession

import androidx.annotation.Keep
import com.daldevio.base.entities.PuraUser

/**
 * Keep stops shrinkers from removing or renaming these types.
 */
@Keep
sealed interface UserSessionState {
    @Keep
    data class SignedIn(val user: PuraUser) : UserSessionState
    @Keep
    data object SignedOut : UserSessionState
    @Keep
    data object AccountSetupIncomplete : UserSessionState
    @Keep
    data object Unknown : UserSessionState
}
