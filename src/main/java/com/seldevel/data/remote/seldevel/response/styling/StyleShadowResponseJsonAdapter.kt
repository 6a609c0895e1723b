/*
 * Converts StyleShadowResponse to and from JSON objects with the keys color, radius, x and y.
 * Reading hands color to a StyleColorResponse adapter and each number to a Double adapter, and
 * records in a bit mask which defaulted fields appeared. If radius, x and y all appeared, it calls
 * the constructor directly; otherwise it calls the synthetic defaults constructor through
 * reflection, looked up once and cached.
 */
package com.seldevel.data.remote.seldevel.response.styling

import unnamed.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import unnamed.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StyleShadowResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StyleShadowResponse>() {
    /**
     * The key order sets the indices that selectName returns: 0 color, 1 radius, 2 x, 3 y.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("color", "radius", "x", "y")

    private val styleColorResponseAdapter: JsonAdapter<StyleColorResponse> =
        moshi.adapter(StyleColorResponse::class.java, emptySet(), "color")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "radius")

    /**
     * Filled on the first read that leaves a defaulted field unset, so later reads reuse the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StyleShadowResponse>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("StyleShadowResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): StyleShadowResponse {
        var radius: Double? = 0.0

        var x: Double? = 0.0
        var y: Double? = 0.0
        var color: StyleColorResponse? = null
        reader.beginObject()
        // Starts with every bit set; reading radius, x or y clears bit 1, 2 or 3, and any bit
        // still set tells the synthetic constructor to use that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    color = styleColorResponseAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, while an absent color is caught
                    // after the loop.
                    if (color == null) {
                        throw Util.unexpectedNull("color", "color", reader)
                    }
                }
                1 -> {
                    // radius
                    radius = doubleAdapter.fromJson(reader)
                    if (radius == null) {
                        throw Util.unexpectedNull("radius", "radius", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    x = doubleAdapter.fromJson(reader)
                    if (x == null) {
                        throw Util.unexpectedNull("x", "x", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    y = doubleAdapter.fromJson(reader)
                    if (y == null) {
                        throw Util.unexpectedNull("y", "y", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bits 1 to 3 cleared (0xfffffff1) means radius, x and y were all present; for
        // example, {color, radius} leaves 0xfffffffd, so the reflective path runs and x and y
        // become 0.0.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            val color_ = color ?: throw Util.missingProperty("color", "color", reader)
            return StyleShadowResponse(
                    color = color_,
                    radius = radius!!,
                    x = x!!,
                    y = y!!
            )
        }
        // Reflection fallback for synthetic constructor when defaults are used
        val constructor = this.constructorRef ?:
                (StyleShadowResponse::class.java.getDeclaredConstructor(
                        StyleColorResponse::class.java,
                        java.lang.Double.TYPE,
                        java.lang.Double.TYPE,
                        java.lang.Double.TYPE,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it })
        // A missing color throws on this path too, because color has no default.
        val color_ = color ?: throw Util.missingProperty("color", "color", reader)
        // The trailing null fills the marker parameter that identifies the synthetic constructor.
        return constructor.newInstance(
                color_,
                radius,
                x,
                y,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: StyleShadowResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four keys are written every time, even when a value equals its default.
        writer.name("color")
        styleColorResponseAdapter.toJson(writer, value_.color)
        writer.name("radius")
        doubleAdapter.toJson(writer, value_.radius)
        writer.name("x")
        doubleAdapter.toJson(writer, value_.x)
        writer.name("y")
        doubleAdapter.toJson(writer, value_.y)
        writer.endObject()
    }
}
