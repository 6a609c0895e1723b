/*
 * Converts StyleBackgroundImageResponse to and from JSON. fromJson matches each key by its
 * position in options, reads the value through a String or StyleSizeResponse adapter into a local,
 * and clears a bit in mask for each optional key it sees. If all five optional keys appeared, it
 * calls the primary constructor directly. Otherwise it looks up Kotlin's default-argument
 * constructor once, caches it in constructorRef, and passes mask so that absent properties take
 * their declared defaults. toJson writes the six keys in a fixed order and rejects a null object.
 */
package com.seldevel.data.remote.seldevel.response.styling

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import unnamed.JsonAdapter
import unnamed.JsonReader
import unnamed.JsonWriter
import unnamed.Moshi
import unnamed.Util

internal class StyleBackgroundImageResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<StyleBackgroundImageResponse>() {
    /**
     * Indices in this list are the cases in fromJson's when, so reordering the names would send
     * values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("imageUrl",
        "blurHash", "intrinsicSize", "contentMode", "verticalAlignment", "horizontalAlignment")

    /**
     * Used only for imageUrl; fromJson turns a null result from it into an error because the
     * property is non-null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "imageUrl")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "blurHash")

    private val nullableStyleSizeResponseAdapter: JsonAdapter<StyleSizeResponse?> =
        moshi.adapter(StyleSizeResponse::class.java, emptySet(), "intrinsicSize")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; a race between
     * threads only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StyleBackgroundImageResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StyleBackgroundImageResponse)"

    override fun fromJson(reader: JsonReader): com.seldevel.data.remote.seldevel.response.styling.StyleBackgroundImageResponse {
        var localConstructorMarker: DefaultConstructorMarker? = null
        var imageUrl: String? = null
        var blurHash: String? = null
        var intrinsicSize: com.seldevel.data.remote.seldevel.response.styling.StyleSizeResponse? = null
        var contentMode: String? = null
        var verticalAlignment: String? = null
        var horizontalAlignment: String? = null
        // Each cleared bit marks a present optional property that must not take its default value
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not in options; its name and value are both skipped,
            // so unknown fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    if (imageUrl == null) {
                        // A JSON null fails here at once instead of at the end, because imageUrl
                        // has no default and cannot hold null.
                        throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                    }
                }
                1 -> {
                    blurHash = nullableStringAdapter.fromJson(reader)
                    // Bit 1 (value 2) is cleared even when the JSON value is null, so an explicit
                    // null is kept as given rather than replaced by the default.
                    mask = mask and 2.inv()
                }
                2 -> {
                    intrinsicSize = nullableStyleSizeResponseAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    contentMode = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    verticalAlignment = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    horizontalAlignment = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -63 is -1 with bits 1 to 5 cleared (-1 minus 2+4+8+16+32), which means every optional
        // key appeared; bit 0 is never cleared because imageUrl has no default.
        if (mask == -63) {
            if (imageUrl == null) {
                throw Util.missingProperty("imageUrl", "imageUrl", reader)
            }
            return StyleBackgroundImageResponse(imageUrl, blurHash, intrinsicSize, contentMode,
                verticalAlignment, horizontalAlignment)
        } else {
            // Example: JSON with only imageUrl leaves mask at -1, so this path runs and the
            // constructor sets all five optional properties to null.
            val localConstructor: Constructor<StyleBackgroundImageResponse> =
                this.constructorRef ?: StyleBackgroundImageResponse::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, com.seldevel.data.remote.seldevel.response.styling.StyleSizeResponse::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The required imageUrl is still checked here, because mask tracks only the optional
            // keys.
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader), blurHash, intrinsicSize, contentMode, verticalAlignment, horizontalAlignment, mask, localConstructorMarker)
        }
    }

    override fun toJson(writer: JsonWriter, value_: com.seldevel.data.remote.seldevel.response.styling.StyleBackgroundImageResponse?) {
        // A null object has no representation here, so callers must wrap this adapter to write
        // nulls.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)

        writer.name("blurHash")
        nullableStringAdapter.toJson(writer, value_.blurHash)

        writer.name("intrinsicSize")
        nullableStyleSizeResponseAdapter.toJson(writer, value_.intrinsicSize)

        writer.name("contentMode")
        nullableStringAdapter.toJson(writer, value_.contentMode)

        writer.name("verticalAlignment")
        nullableStringAdapter.toJson(writer, value_.verticalAlignment)

        writer.name("horizontalAlignment")
        nullableStringAdapter.toJson(writer, value_.horizontalAlignment)
        writer.endObject()
    }
}
