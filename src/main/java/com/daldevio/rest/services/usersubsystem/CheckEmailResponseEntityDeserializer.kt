/*
 * Turns a check-email JSON object into CheckEmailResponseEntity. It reads nextAction first and
 * lets that value decide how additionalData is read. A missing or unreadable piece raises
 * JsonParseException rather than yielding a partial entity.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class CheckEmailResponseEntityDeserializer : JsonDeserializer<CheckEmailResponseEntity> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): CheckEmailResponseEntity {
        val jo = json.asJsonObject ?: throw JsonParseException("No JSON object")
        // Gson matches the enum by its SerializedName spellings; an absent key gives null, which
        // ends in the missing-action exception.
        val nextAction =
            context.deserialize<CheckEmailNextAction>(jo.get("nextAction"), CheckEmailNextAction::class.java)
                ?: throw JsonParseException("Missing next action")

        println(nextAction)

        // The when must cover every constant, so adding one to CheckEmailNextAction needs a branch
        // here.
        val additionalData: CheckEmailAdditionalData = when (nextAction) {
            CheckEmailNextAction.VERIFY_EMAIL_CODE_SENT -> {
                val additionalDataJson =
                    jo.get("additionalData") ?: throw JsonParseException("Missing additional data")
                context.deserialize<CheckEmailAdditionalData.VerifyEmailCodeSent>(
                    additionalDataJson,
                    CheckEmailAdditionalData.VerifyEmailCodeSent::class.java
                ) ?: throw JsonParseException("Additional data couldn't be parsed")
            }
            CheckEmailNextAction.COGNITO_PASSWORD_AUTH -> {
                // Password auth has no payload, so any additionalData in the JSON is ignored and
                // the singleton is used.
                CheckEmailAdditionalData.CognitoPasswordAuthData
            }
        }

        return CheckEmailResponseEntity(nextAction = nextAction, additionalData = additionalData)
    }
}
