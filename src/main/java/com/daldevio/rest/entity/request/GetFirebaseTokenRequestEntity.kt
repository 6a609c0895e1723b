/*
 * Gson body that sends a Cognito id token under the JSON key "token".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class GetFirebaseTokenRequestEntity(@SerializedName("token") val cognitoIdToken: String)
