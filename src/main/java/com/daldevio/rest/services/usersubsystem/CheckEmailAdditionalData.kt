package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

/**
 * The part of a check-email answer that depends on its next action.
 */
sealed class CheckEmailAdditionalData {
    /**
     * A code was mailed; sessionId ties the confirmation to this check.
     */
    data class VerifyEmailCodeSent(
        @SerializedName("sessionId") val sessionId: String
    ) : CheckEmailAdditionalData()

    /**
     * The account exists and signs in with its password; no data comes with it.
     */
    data object CognitoPasswordAuthData : CheckEmailAdditionalData()
}
