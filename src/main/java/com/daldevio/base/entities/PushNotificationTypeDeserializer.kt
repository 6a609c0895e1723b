/*
 * Gson adapter that reads a JSON string into a PushNotificationType; a null JsonElement reference
 * becomes an empty string, which matches no name and so gives UNRECOGNIZED.
 */
package com.daldevio.base.entities

import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

class PushNotificationTypeDeserializer : JsonDeserializer<PushNotificationType> {

    override fun deserialize(json: JsonElement?, typeOfT: Type, ctx: JsonDeserializationContext): PushNotificationType =
        PushNotificationType.fromValue(json?.asString.orEmpty())
}
