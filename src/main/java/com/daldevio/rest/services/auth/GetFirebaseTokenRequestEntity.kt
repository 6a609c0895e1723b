/*
 * Request body sending an identity token under the JSON key "token".
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName

data class GetFirebaseTokenRequestEntity(
    @SerializedName("token")
    val cognitoIdToken: String
)
