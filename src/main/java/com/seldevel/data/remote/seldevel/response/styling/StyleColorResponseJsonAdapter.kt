/*
 * Reads and writes StyleColorResponse as a JSON object with light and dark keys, skipping any
 * other keys. fromJson records in mask whether dark appeared. If it did, the primary constructor
 * is called directly. If not, a cached reflective default-argument constructor receives mask so
 * that dark takes its default.
 */
package com.seldevel.data.remote.seldevel.response.styling

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import unnamed.JsonAdapter
import unnamed.JsonReader
import unnamed.JsonWriter
import unnamed.Moshi
import unnamed.Util

internal class StyleColorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StyleColorResponse>() {
    /**
     * Position 0 is light and position 1 is dark, and these positions are the cases of the when in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("light", "dark")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "light")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "dark")

    @Volatile
    private var constructorRef: Constructor<StyleColorResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StyleColorResponse)"

    override fun fromJson(reader: JsonReader): com.seldevel.data.remote.seldevel.response.styling.StyleColorResponse {
        var localConstructorMarker: DefaultConstructorMarker? = null
        var light: String? = null
        var dark: String? = null
        // Each cleared bit marks a present optional property that must not take its default value
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for light fails immediately, because the property is non-null
                    // and has no default.
                    light = stringAdapter.fromJson(reader)
                    if (light == null) {
                        throw Util.unexpectedNull("light", "light", reader)
                    }
                }
                1 -> {
                    dark = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 marks dark as present, so an explicit JSON null stays null
                    // instead of taking the default.
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // -3 is -1 with only bit 1 cleared, meaning dark was present; an object holding only light
        // leaves mask at -1 and takes the reflective path below.
        if (mask == -3) {
            if (light == null) {
                throw Util.missingProperty("light", "light", reader)
            }
            return StyleColorResponse(light, dark)
        }
        // Looked up once and kept in constructorRef; the trailing Int and marker parameters match
        // the constructor Kotlin generates for default arguments.
        val localConstructor: Constructor<StyleColorResponse> = this.constructorRef ?: StyleColorResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(light ?: throw Util.missingProperty("light", "light", reader), dark, mask, localConstructorMarker)
    }

    override fun toJson(writer: JsonWriter, value_: com.seldevel.data.remote.seldevel.response.styling.StyleColorResponse?) {
        // A null object is rejected outright rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("light")
        stringAdapter.toJson(writer, value_.light)

        writer.name("dark")
        nullableStringAdapter.toJson(writer, value_.dark)
        writer.endObject()
    }
}
