/*
 * Request body with two nullable tokens, sent under the keys "token" and "cognito_token".
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName

data class GetMultipassUrlsRequestEntity(
    @SerializedName("token")
    val firebaseIdToken: String?,
    @SerializedName("cognito_token")
    val cognitoIdToken: String?
)
