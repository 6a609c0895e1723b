/*
 * A Gson type adapter factory that, for classes with fields marked SerializeAsNull, writes JSON
 * where those fields keep explicit nulls while other null fields are dropped. It wraps the adapter
 * Gson would otherwise pick. Reading passes straight through. Writing serializes the object twice,
 * once keeping nulls and once stripping them, then merges the two by key. Classes with no marked
 * field get no adapter from this factory.
 */
package com.daldevio.rest.utility

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.JsonTreeWriter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import unnamed.SerializeAsNull

/**
 * By default GSON removes all nulls that are disclosed during serialization.
 * Still there might be an important nuance in backend API and when you need to accept
 * nullability explicitly you may want to "send" it to the REST backend endpoint.
 *
 * We opt-in for that by decoration caller model properties with @SerializeAsNull
 * and sending them values with explicit nulls.
 */
class SerializableAsNullConverter : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Only fields declared on the raw class itself are scanned; inherited fields are not in
        // declaredFields, so a marked field in a superclass does not switch this adapter on.
        val allFields = type.rawType.declaredFields
        val fieldsAnnotatedWithSerializeAsNull = allFields.filter { field ->
            field.declaredAnnotations.filterIsInstance<SerializeAsNull>()
                .isNotEmpty()
        }
        val namesOfFieldsAnnotatedWithSerializeAsNull =
            fieldsAnnotatedWithSerializeAsNull.map { field ->
                field.getSerializedName()
            }
        // Every serialized name that is not marked; after the merge, null values under these keys
        // are removed.
        val propertiesToDismiss =
            allFields.map { it.getSerializedName() } - namesOfFieldsAnnotatedWithSerializeAsNull.toSet()

        // Returning null tells Gson this factory does not handle the type, so Gson moves on to the
        // next factory.
        return if (namesOfFieldsAnnotatedWithSerializeAsNull.isNotEmpty()) {
            object : TypeAdapter<T>() {
                /**
                 * getDelegateAdapter skips this factory and returns the adapter Gson would use
                 * without it, rather than this wrapping adapter.
                 */
                val converterAdapter = gson.getDelegateAdapter(this@SerializableAsNullConverter, type)
                val toJsonElementAdapter = gson.getAdapter(JsonElement::class.java)

                override fun read(reader: JsonReader): T {
                    return converterAdapter.read(reader)
                }

                override fun write(writer: JsonWriter, value: T) {
                    if (value == null) {
                        writer.nullValue()
                        return
                    }
                    // Pass one keeps nulls, because a fresh JsonTreeWriter serializes nulls by
                    // default. asJsonObject throws if the value is not written as a JSON object,
                    // so wrapped types must serialize to objects.
                    val fullJson = converterAdapter.toJsonTree(value).asJsonObject
                    val treeWriter = JsonTreeWriter()
                    // Pass two drops nulls at every depth, so nested objects come out without null
                    // members.
                    treeWriter.serializeNulls = false
                    converterAdapter.write(treeWriter, value)
                    val strippedJson = treeWriter.get().asJsonObject
                    val json = JsonObject()
                    // The merge follows fullJson key order. Example: a is marked and null, b is
                    // unmarked and null, c = "x". That gives full {a:null,b:null,c:"x"} and
                    // stripped {c:"x"}, so the result is {a:null,c:"x"}; b is skipped because
                    // stripped lacks it.
                    fullJson.entrySet().forEach { (key, element) ->
                        if (element is JsonNull && key in namesOfFieldsAnnotatedWithSerializeAsNull) {
                            json.add(key, element)
                        } else if (strippedJson.has(key)) {
                            json.add(key, strippedJson[key])
                        }
                    }

                    propertiesToDismiss.filter { key -> json[key] is JsonNull }
                        .forEach {
                            json.remove(it)
                        }

                    // The outer writer may be set to drop nulls, so its flag is forced on only
                    // while the merged tree is written. This lets the marked JsonNull entries
                    // through; the caller's setting is then put back.
                    val serializeNullDefault = writer.serializeNulls
                    writer.serializeNulls = true

                    toJsonElementAdapter.write(writer, json)

                    writer.serializeNulls = serializeNullDefault
                }
            }
        } else {
            null
        }
    }

    companion object {
        /**
         * Gives the key a field is written under: the SerializedName value if present, else the
         * field name. It must match the keys the delegate emits for the name comparisons in create
         * to hit.
         */
        fun Field.getSerializedName(): String {
            val serializedName =
                declaredAnnotations.filterIsInstance<SerializedName>().firstOrNull()

            return if (serializedName != null) {
                serializedName.value
            } else {
                name
            }
        }
    }
}
