/*
 * Converts ExperienceResponse objects to and from JSON objects, using the Moshi instance to get
 * one delegate adapter per field type at construction. Reading walks the object's keys and matches
 * each against the options table by position. It hands the value to the matching delegate and
 * keeps the result in a local, then checks the required fields and builds the object once the JSON
 * object is closed. Writing emits all eleven keys in a fixed order through the same delegates.
 * Four fields are required (id, name, traits and steps); the rest may be null or absent.
 */
package com.seldevel.data.remote.seldevel.response.experience

import com.seldevel.data.remote.seldevel.response.step.StepContainerResponse
import com.seldevel.data.remote.seldevel.response.trait.TraitResponse
import java.util.UUID
import unnamed.JsonAdapter
import unnamed.JsonReader2
import unnamed.JsonUtil
import unnamed.JsonWriter2
import unnamed.Moshi
import unnamed.Types

class ExperienceResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ExperienceResponse>() {

    /**
     * The order of these names fixes the indices that selectName returns and that the when
     * branches in fromJson test, so adding or reordering a key means changing both together.
     */
    private val options: JsonReader2.Options =
        JsonReader2.Options.of(
            "id", "name", "theme", "traits", "steps", "state", "type", "publishedAt", "nextContentId", "redirectUrl", "context",
        )

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * One instance serves every nullable string field (theme, state, type, nextContentId and
     * redirectUrl) for both reading and writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "theme")

    private val listOfTraitResponseAdapter: JsonAdapter<List<TraitResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TraitResponse::class.java), emptySet(), "traits")

    private val listOfStepContainerResponseAdapter: JsonAdapter<List<StepContainerResponse>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, StepContainerResponse::class.java),
            emptySet(),
            "steps",
        )

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "publishedAt")

    private val nullableContextResponseAdapter: JsonAdapter<ContextResponse?> =
        moshi.adapter(ContextResponse::class.java, emptySet(), "context")

    /**
     * Capacity 40 is the exact length of the text: 21 characters for the prefix, 18 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ExperienceResponse").append(')')
    }

    override fun fromJson(reader: JsonReader2): ExperienceResponse {
        reader.beginObject()
        // All locals start as null, so after the loop a null required field means its key never
        // appeared.
        var id: UUID? = null
        var name: String? = null
        var theme: String? = null
        var traits: List<TraitResponse>? = null
        var steps: List<StepContainerResponse>? = null
        var state: String? = null
        var type: String? = null
        var publishedAt: Long? = null
        var nextContentId: String? = null
        var redirectUrl: String? = null
        var context: ContextResponse? = null

        // If a key appears twice, the later value overwrites the earlier one, because each branch
        // simply assigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = uUIDAdapter.fromJson(reader)
                    // An explicit JSON null on a required key fails at once with unexpectedNull.
                    // This differs from the missingProperty error raised after the loop when the
                    // key is absent altogether.
                    if (id == null) {
                        throw JsonUtil.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonUtil.unexpectedNull("name", "name", reader)
                    }
                }

                2 -> theme = nullableStringAdapter.fromJson(reader) // can be null
                3 -> {
                    traits = listOfTraitResponseAdapter.fromJson(reader)
                    if (traits == null) {
                        throw JsonUtil.unexpectedNull("traits", "traits", reader)
                    }
                }

                4 -> {
                    steps = listOfStepContainerResponseAdapter.fromJson(reader)
                    if (steps == null) {
                        throw JsonUtil.unexpectedNull("steps", "steps", reader)
                    }
                }

                5 -> state = nullableStringAdapter.fromJson(reader) // can be null
                6 -> type = nullableStringAdapter.fromJson(reader) // can be null
                7 -> publishedAt = nullableLongAdapter.fromJson(reader) // can be null
                8 -> nextContentId = nullableStringAdapter.fromJson(reader) // can be null
                9 -> redirectUrl = nullableStringAdapter.fromJson(reader) // can be null
                10 -> context = nullableContextResponseAdapter.fromJson(reader) // can be null

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // A key not in options yields -1. Both its name and its value are consumed so
                    // that the next selectName starts at the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys are checked in this order, so when several are missing only the first one
        // is reported, starting with id.
        if (id == null) {
            throw JsonUtil.missingProperty("id", "id", reader)
        }
        if (name == null) {
            throw JsonUtil.missingProperty("name", "name", reader)
        }
        if (traits == null) {
            throw JsonUtil.missingProperty("traits", "traits", reader)
        }
        if (steps == null) {
            throw JsonUtil.missingProperty("steps", "steps", reader)
        }

        // Each required local was null-checked above, so Kotlin smart-casts it to its non-null
        // type here.
        return ExperienceResponse(
            id = id,
            name = name,
            theme = theme,
            traits = traits,
            steps = steps,
            state = state,
            type = type,
            publishedAt = publishedAt,
            nextContentId = nextContentId,
            redirectUrl = redirectUrl,
            context = context,
        )
    }

    /**
     * Every key is written, including nullable fields whose value is null; those nulls are passed
     * to the nullable delegate adapters.
     */
    override fun toJson(writer: JsonWriter2, value_: ExperienceResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("theme")
        nullableStringAdapter.toJson(writer, value_.theme)
        writer.name("traits")
        listOfTraitResponseAdapter.toJson(writer, value_.traits)
        writer.name("steps")
        listOfStepContainerResponseAdapter.toJson(writer, value_.steps)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("publishedAt")
        nullableLongAdapter.toJson(writer, value_.publishedAt)
        writer.name("nextContentId")
        nullableStringAdapter.toJson(writer, value_.nextContentId)
        writer.name("redirectUrl")
        nullableStringAdapter.toJson(writer, value_.redirectUrl)
        writer.name("context")
        nullableContextResponseAdapter.toJson(writer, value_.context)
        writer.endObject()
    }
}
