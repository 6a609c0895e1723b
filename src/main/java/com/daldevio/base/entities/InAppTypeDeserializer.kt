/*
 * Gson adapter that reads a JSON string into an InAppType; a null JsonElement reference becomes an
 * empty string, which matches no name and so gives UNRECOGNIZED.
 */
package com.daldevio.base.entities

import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

class InAppTypeDeserializer : JsonDeserializer<InAppType> {

    override fun deserialize(json: JsonElement?, typeOfT: Type, ctx: JsonDeserializationContext): InAppType =
        InAppType.fromValue(json?.asString.orEmpty())
}
