/*
 * Reads typed values out of a loosely typed map keyed by field name. Structured values (actions,
 * style colors, primitives and styles) are round-tripped. Each raw value is written back to JSON
 * with Moshi's Any adapter, read with the adapter for its response class and then handed to a
 * mapper. Only JsonDataException is caught and turned into null; other exceptions propagate.
 * Numbers are read directly, and only Double or Int values are accepted.
 */
package unnamed

import com.seldevel.data.MoshiConfiguration
import com.seldevel.data.remote.seldevel.response.action.ActionResponse
import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse
import com.seldevel.data.remote.seldevel.response.styling.StyleColorResponse
import com.seldevel.data.remote.seldevel.response.styling.StyleResponse
import com.squareup.moshi.JsonDataException

internal object ResponseValueParser {

    @JvmStatic
    fun parseActionList(
        data: Map<String, Any>?,
        key: String,
        renderContext: RenderContext,
        actionRegistry: ActionRegistry
    ): List<RenderAction> {
        // A null map, a missing key or a value that is not a List all give an empty list rather
        // than null.
        val actionsJson = (data?.get(key) as? List<*>).orEmpty()

        return actionsJson
            .map {
                // Adapters are fetched again for each element. An element that fails to parse, or
                // whose toAction returns null, is dropped, so the result can be shorter than the
                // input list.
                val responseAdapter = MoshiConfiguration.a_4.a().c(ActionResponse::class.java)
                val anyAdapter = MoshiConfiguration.a_4.a().d(Any::class.java)
                try {
                    responseAdapter.fromJson(anyAdapter.toJson(it))
                } catch (e: JsonDataException) {
                    null
                }
            }.mapNotNull {
                (it ?: return@mapNotNull null).toAction(renderContext, actionRegistry)
            }
    }

    @JvmStatic
    fun parseStyleColor(data: Map<String, Any>?, key: String): StyleColorPair? {
        val colorResponse = data?.get(key)?.let {
            val responseAdapter = MoshiConfiguration.a_4.a().c(StyleColorResponse::class.java)
            val anyAdapter = MoshiConfiguration.a_4.a().d(Any::class.java)
            try {
                responseAdapter.fromJson(anyAdapter.toJson(it))
            } catch (e: JsonDataException) {
                null
            }
        }

        // A missing key or an unparseable value returns null without calling the mapper;
        // parsePrimitive follows the same rule.
        return StyleColorMapper.toColorPair(colorResponse ?: return null)
    }

    @JvmStatic
    fun parseDouble(data: Map<String, Any>?, key: String): Double? =
        data?.get(key)?.let {
            // A Double is kept and an Int is widened. A Long, Float, String or any other type
            // gives null, as does a missing key.
            when (it) {
                is Double -> it
                is Int -> it.toDouble()
                else -> null
            }
        }

    @JvmStatic
    fun parseInteger(data: Map<String, Any>?, key: String): Int? =
        data?.get(key)?.let {
            // A Double is truncated toward zero by toInt, so 2.9 gives 2 and -2.9 gives -2; values
            // beyond the Int range clamp to Int.MAX_VALUE or Int.MIN_VALUE.
            when (it) {
                is Double -> it.toInt()
                is Int -> it
                else -> null
            }
        }

    @JvmStatic
    fun parsePrimitive(data: Map<String, Any>?, key: String): EmbedContent? {
        val pr = data?.get(key)?.let {
            val responseAdapter = MoshiConfiguration.a_4.a().c(PrimitiveResponse::class.java)
            val anyAdapter = MoshiConfiguration.a_4.a().d(Any::class.java)
            try {
                responseAdapter.fromJson(anyAdapter.toJson(it))
            } catch (e: JsonDataException) {
                null
            }
        }

        return PrimitiveResponseMapper.toPrimitiveModel(pr ?: return null)
    }

    @JvmStatic
    fun parseStyle(data: Map<String, Any>?, key: String): Style? {
        val value = data?.get(key) ?: return null

        val responseAdapter = MoshiConfiguration.a_4.a().c(StyleResponse::class.java)
        val anyAdapter = MoshiConfiguration.a_4.a().d(Any::class.java)
        // A value that fails to parse is still handed to the mapper as null
        val style = try {
            responseAdapter.fromJson(anyAdapter.toJson(value))
        } catch (e: JsonDataException) {
            null
        }

        // Unlike parseStyleColor and parsePrimitive, the mapper is reached whenever the key is
        // present, so its own null handling decides the result.
        return StyleMapper.toStyle(style)
    }
}
