/*
 * Converts StyleGradientColorResponse to and from a JSON object with the keys colors, startPoint
 * and endPoint using Moshi. Reading matches each key by index against a fixed option table and
 * hands its value to a child adapter built once in the constructor. Unknown keys are skipped, and
 * all three fields must be present and non-null. Writing emits the same three keys in fixed order
 * through the same child adapters.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonDataException
import unnamed.JsonAdapter
import unnamed.JsonReader
import unnamed.JsonWriter
import unnamed.Moshi
import unnamed.Types
import unnamed.Util

internal class StyleGradientColorResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StyleGradientColorResponse>() {
    /**
     * selectName returns an index into this list, so the order here must match the 0, 1 and 2
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "colors",
        "startPoint",
        "endPoint"
    )

    private val listOfStyleColorResponseAdapter: JsonAdapter<List<StyleColorResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                StyleColorResponse::class.java
            ),
            emptySet(),
            "colors"
        )

    /**
     * This one adapter serves both startPoint and endPoint, even though it is requested under the
     * startPoint name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "startPoint"
    )

    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("StyleGradientColorResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): StyleGradientColorResponse {
        reader.beginObject()
        var colors: List<StyleColorResponse>? = null
        var startPoint: String? = null
        var endPoint: String? = null
        // Each local stays null until its key is seen, and a repeated key overwrites the earlier
        // value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, while an absent key fails
                // only after the loop.
                0 -> colors =
                    listOfStyleColorResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "colors",
                        "colors",
                        reader
                    )
                1 -> startPoint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "startPoint",
                    "startPoint",
                    reader
                )
                2 -> endPoint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "endPoint",
                    "endPoint",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Dropping both the name and the value of an unknown entry lets the loop
                    // continue at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws missingProperty, so an object
        // with only colors fails on startPoint.
        return StyleGradientColorResponse(
                colors = colors ?: throw Util.missingProperty("colors", "colors", reader),
                startPoint = startPoint ?: throw Util.missingProperty("startPoint", "startPoint", reader),
                endPoint = endPoint ?: throw Util.missingProperty("endPoint", "endPoint", reader)
            )
    }

    override fun toJson(writer: JsonWriter, value_: StyleGradientColorResponse?) {
        if (value_ == null) {
            // Null is rejected rather than written as JSON null, and nullSafe must wrap the
            // adapter to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("colors")
        listOfStyleColorResponseAdapter.toJson(writer, value_.colors)
        writer.name("startPoint")
        stringAdapter.toJson(writer, value_.startPoint)
        writer.name("endPoint")
        stringAdapter.toJson(writer, value_.endPoint)
        writer.endObject()
    }
}
