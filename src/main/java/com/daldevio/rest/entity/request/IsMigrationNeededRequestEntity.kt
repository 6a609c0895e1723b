/*
 * Gson body sending an email and password to check whether migration is needed for those
 * credentials.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class IsMigrationNeededRequestEntity(@SerializedName(value = "email") val email: String,
                                          @SerializedName(value = "password") val password: String)
