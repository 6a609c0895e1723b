/*
 * Converts StyleSizeResponse to and from JSON with the required numeric keys "width" and "height".
 * fromJson collects both through one Double adapter and builds the value after the loop. toJson
 * writes width, then height.
 */
package com.seldevel.data.remote.seldevel.response.styling

import unnamed.csh
import unnamed.f99
import unnamed.n5b
import unnamed.ue9
import unnamed.xc9

@Suppress("unused")
class StyleSizeResponseJsonAdapter(
    moshi: n5b,
) : f99<StyleSizeResponse>() {

    private val options: xc9.b = xc9.b.a("width", "height")

    /**
     * One adapter serves both fields because both are Double, even though only "width" is passed
     * to moshi.f.
     */
    private val doubleAdapter: f99<Double> = moshi.f(
        Double::class.java,
        emptySet(),
        "width"
    )

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StyleSizeResponse").append(')')
    }

    override fun fromJson(reader: xc9): StyleSizeResponse {
        var width: Double? = null
        var height: Double? = null
        reader.e()
        while (reader.i()) {
            when (reader.Z(options)) {
                // A later duplicate key overwrites the earlier number, and a value that yields
                // null fails at once through csh.w under that key's name.
                0 -> width = doubleAdapter.fromJson(reader)
                    ?: throw csh.w("width", "width", reader)
                1 -> height = doubleAdapter.fromJson(reader)
                    ?: throw csh.w("height", "height", reader)
                -1 -> {
                    reader.l0()
                    reader.v0()
                }
            }
        }
        reader.g()
        // A missing key leaves its local null and csh.o throws, so {"width": 2.0} fails on height.
        return StyleSizeResponse(
            width = width ?: throw csh.o("width", "width", reader),
            height = height ?: throw csh.o("height", "height", reader)
        )
    }

    override fun toJson(writer: ue9, value_: StyleSizeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.f()
        writer.r("width")
        doubleAdapter.toJson(writer, value_.width)
        writer.r("height")
        doubleAdapter.toJson(writer, value_.height)
        writer.l()
    }
}
