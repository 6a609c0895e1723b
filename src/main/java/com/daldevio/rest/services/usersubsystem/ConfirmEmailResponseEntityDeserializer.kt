/*
 * Turns a confirm-email JSON object into ConfirmEmailResponseEntity. It first reads nextAction,
 * and that value decides whether additionalData is read. A missing action, missing data or
 * unreadable data raises JsonParseException.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class ConfirmEmailResponseEntityDeserializer : JsonDeserializer<ConfirmEmailResponseEntity> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): ConfirmEmailResponseEntity {
        val jo = json.asJsonObject ?: throw JsonParseException("No JSON object")
        val nextAction =
            context.deserialize<ConfirmEmailNextAction>(jo.get("nextAction"), ConfirmEmailNextAction::class.java)
                ?: throw JsonParseException("Missing next action")

        println(nextAction)

        val additionalData: ConfirmEmailAdditionalData = when (nextAction) {
            ConfirmEmailNextAction.CREATE_USER_FROM_EMAIL -> {
                val additionalDataJson =
                    jo.get("additionalData") ?: throw JsonParseException("Missing additional data")
                // The whole additionalData object is read as a UserSubsystemUserResponseEntity and
                // then wrapped. Its fields follow that class's own Gson mapping.
                val userResponse =
                    context.deserialize<UserSubsystemUserResponseEntity>(
                        additionalDataJson,
                        UserSubsystemUserResponseEntity::class.java
                    ) ?: throw JsonParseException("Additional data couldn't be parsed")
                ConfirmEmailAdditionalData.CreateUserFromEmail(userResponse)
            }
            ConfirmEmailNextAction.GET_CUSTOMER_DATA -> {
                // No payload belongs to this step, so any additionalData present is ignored and
                // the singleton is used.
                ConfirmEmailAdditionalData.GetCustomerData
            }
        }

        return ConfirmEmailResponseEntity(nextAction = nextAction, additionalData = additionalData)
    }
}
