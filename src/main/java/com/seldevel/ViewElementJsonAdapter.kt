/*
 * Converts ViewElement to and from a JSON object with the keys id, x, y, width, height, type,
 * displayName, selector and children. Reading matches each key against options by index and hands
 * its value to a per-type adapter obtained from moshi, keeping results in local variables. A bit
 * mask records whether id was seen, and that decides between the plain constructor and the
 * defaults constructor cached in constructorRef. Writing emits the same keys in the same order
 * through the same adapters.
 */
package com.seldevel

import java.lang.reflect.Constructor
import java.util.UUID
import unnamed.ElementSelector
import unnamed.JsonAdapter
import unnamed.JsonReader
import unnamed.JsonWriter
import unnamed.Moshi
import unnamed.Types
import unnamed.Util

class ViewElementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ViewElement>() {
    /**
     * The index of each name here is the case number in fromJson's when, so this order must stay
     * in step with those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "x",
        "y",
        "width",
        "height",
        "type",
        "displayName",
        "selector",
        "children")

    private val idAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(), "id")

    /**
     * One Int adapter is shared by x, y, width and height, both when reading and when writing.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "x")

    private val typeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "type")

    private val displayNameAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "displayName")

    private val selectorAdapter: JsonAdapter<ElementSelector?> =
        moshi.adapter<ElementSelector?>(ElementSelector::class.java, emptySet(), "selector")

    private val childrenAdapter: JsonAdapter<List<ViewElement>?> =
        moshi.adapter<List<ViewElement>?>(Types.newParameterizedType(List::class.java, ViewElement::class.java), emptySet(),
            "children")

    /**
     * Found by reflection on the first read that lacks id, then reused; Volatile makes the stored
     * reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<ViewElement>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"ViewElement"})"

    /**
     * Throws when a required key holds null, or when x, y, width, height or type never appears;
     * for a repeated key the last value wins.
     */
    override fun fromJson(reader: JsonReader): ViewElement {
        var id: UUID? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var type: String? = null
        var displayName: String? = null
        var selector: ElementSelector? = null
        var children: List<ViewElement>? = null
        // All bits are set at the start; bit 0 is cleared once id is read, and a still-set bit
        // tells the defaults constructor to use id's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null id is an error, not a request for the default.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // Example: -1 (0xffffffff) and 0xfffffffe gives 0xfffffffe, so a present id
                    // leads to the plain constructor below.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                }
                2 -> {
                    y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                }
                3 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                }
                4 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                }
                5 -> {
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                // No null check here: JSON null leaves displayName null, as for selector and
                // children.
                6 -> {
                    displayName = displayNameAdapter.fromJson(reader)
                }
                7 -> {
                    selector = selectorAdapter.fromJson(reader)
                }
                8 -> {
                    children = childrenAdapter.fromJson(reader)
                }
                -1 -> {
                    // Keys not in options are dropped together with their value, whatever its
                    // shape.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bit 0 is cleared only after a non-null id is assigned, so the cast below cannot fail.
        return if (mask0 == 0xfffffffe.toInt()) {
            ViewElement(
                id = id as UUID,
                x = x ?: throw Util.missingProperty("x", "x", reader),
                y = y ?: throw Util.missingProperty("y", "y", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                displayName = displayName,
                selector = selector,
                children = children
            )
        } else {
            // id was absent: use the synthetic defaults constructor so a random id is generated
            val localConstructor: Constructor<ViewElement> = this.constructorRef ?:
                    ViewElement::class.java.getDeclaredConstructor(UUID::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            ElementSelector::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // The trailing mask (here -1, bit 0 set) and null marker follow the Kotlin
            // defaults-constructor signature; the constructor fills in a random id because id
            // arrives null.
            localConstructor.newInstance(
                id,
                x ?: throw Util.missingProperty("x", "x", reader),
                y ?: throw Util.missingProperty("y", "y", reader),
                width ?: throw Util.missingProperty("width", "width", reader),
                height ?: throw Util.missingProperty("height", "height", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                displayName,
                selector,
                children,
                mask0, null)
        }
    }

    /**
     * Always writes all nine keys in declaration order; how null values appear is left to the
     * writer and the value adapters.
     */
    override fun toJson(writer: JsonWriter, value: ViewElement?) {
        if (value == null) {
            // A null top-level value is rejected; the message points to nullSafe for that case.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("displayName")
        displayNameAdapter.toJson(writer, value.displayName)
        writer.name("selector")
        selectorAdapter.toJson(writer, value.selector)
        writer.name("children")
        childrenAdapter.toJson(writer, value.children)
        writer.endObject()
    }
}
