/*
 * Names the two next steps a confirm-email response can return, each with its JSON spelling.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

enum class ConfirmEmailNextAction {
    @SerializedName("createUserFromEmail") CREATE_USER_FROM_EMAIL,
    @SerializedName("getCustomerData") GET_CUSTOMER_DATA,
}
