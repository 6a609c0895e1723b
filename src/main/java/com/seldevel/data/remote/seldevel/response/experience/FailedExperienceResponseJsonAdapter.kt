/*
 * Converts FailedExperienceResponse objects to and from JSON objects with six keys; this is the
 * reduced form kept when an experience fails to parse. Only id is required. The error field also
 * has a Kotlin default of null. Reading records in a bitmask whether error was present and uses it
 * to choose between the plain constructor and the Kotlin defaults constructor, which is looked up
 * by reflection once and cached. Writing emits all six keys in a fixed order.
 */
package com.seldevel.data.remote.seldevel.response.experience

import java.lang.reflect.Constructor
import java.util.UUID
import unnamed.JsonAdapter
import unnamed.JsonReader2
import unnamed.JsonUtil
import unnamed.JsonWriter2
import unnamed.Moshi

internal class FailedExperienceResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FailedExperienceResponse>() {

    /**
     * The indices 0 to 5 returned by selectName follow this order; index 5, error, is also the bit
     * cleared in the mask.
     */
    private val options: JsonReader2.Options =
        JsonReader2.Options.of("id", "name", "type", "publishedAt", "context", "error")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "publishedAt")

    private val nullableContextResponseAdapter: JsonAdapter<ContextResponse?> =
        moshi.adapter(ContextResponse::class.java, emptySet(), "context")

    @Volatile
    private var constructorRef: Constructor<FailedExperienceResponse>? = null

    /**
     * 46 is the exact text length: 21 for the prefix, 24 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("FailedExperienceResponse").append(')')
    }

    override fun fromJson(reader: JsonReader2): FailedExperienceResponse {
        reader.beginObject()
        var id: UUID? = null
        var name: String? = null
        var type: String? = null
        var publishedAt: Long? = null
        var context: ContextResponse? = null
        var error: String? = null
        // Each set bit marks a constructor parameter that takes its Kotlin default. Starting at -1
        // sets all 32 bits, so every defaulted parameter counts as absent until it is read.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = uUIDAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonUtil.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> publishedAt = nullableLongAdapter.fromJson(reader)
                4 -> context = nullableContextResponseAdapter.fromJson(reader)
                5 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    // Clears bit 5 (0x20), the position of error among the parameters. This
                    // happens even when the JSON value is null, because the key was present.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xffffffdf only when error was read. If the key is absent, the mask
        // stays -1 and the else branch lets the constructor apply the default.
        if (mask0 == 0xffffffdf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (id == null) {
                throw JsonUtil.missingProperty("id", "id", reader)
            }
            return FailedExperienceResponse(
                id = id,
                name = name,
                type = type,
                publishedAt = publishedAt,
                context = context,
                error = error,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<FailedExperienceResponse> =
                this.constructorRef ?: FailedExperienceResponse::class.java.getDeclaredConstructor(
                    UUID::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    ContextResponse::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    JsonUtil.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }

            // Even without id, the constructor is looked up first. The missing id still fails with
            // missingProperty instead of passing null into the constructor.
            if (id == null) {
                throw JsonUtil.missingProperty("id", "id", reader)
            }

            // After the six fields come the mask, which tells the defaults constructor which
            // parameters to fill from their defaults, and null for the marker parameter.
            return localConstructor.newInstance(
                id, // id
                name, // name
                type, // type
                publishedAt, // publishedAt
                context, // context
                error, // error
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter2, value_: FailedExperienceResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("publishedAt")
        nullableLongAdapter.toJson(writer, value_.publishedAt)
        writer.name("context")
        nullableContextResponseAdapter.toJson(writer, value_.context)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
