package unnamed

import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.devicesetup.entity.toBrazeEventData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/**
 * The Braze custom event logged when a dynamic experiment is triggered, with the diffuser's state
 * (HomeDiffuserBrazeEventData, by its field names) as properties; absent values are left out.
 */
object BrazeEvents {
    fun triggerEventName(): String = "dynamic_experiment_trigger"

    fun triggerEventProperties(diffuser: HomeDiffuser): Map<String, Any> =
        Json.encodeToJsonElement(diffuser.toBrazeEventData()).jsonObject
            .mapNotNull { (key, value) ->
                val primitive = value as? JsonPrimitive
                if (primitive == null || primitive is JsonNull) return@mapNotNull null
                key to if (primitive.isString) primitive.content
                else primitive.booleanOrNull ?: primitive.longOrNull ?: primitive.content
            }.toMap()
}
