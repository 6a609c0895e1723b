/*
 * Names the two next steps a check-email response can return, each with its JSON spelling.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

enum class CheckEmailNextAction {
    @SerializedName("verifyEmailCodeSent") VERIFY_EMAIL_CODE_SENT,
    @SerializedName("cognitoPasswordAuth") COGNITO_PASSWORD_AUTH,
}
