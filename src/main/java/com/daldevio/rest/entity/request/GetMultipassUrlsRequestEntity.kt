/*
 * Gson body carrying a Firebase token and a Cognito token, and since both are nullable, either may
 * be null.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class GetMultipassUrlsRequestEntity(@SerializedName("token") val firebaseIdToken: String?,
                                         @SerializedName("cognito_token") val cognitoIdToken: String?)
