/*
 * Assembles a kotlinx JsonObject through a builder whose put methods all feed into one map. The
 * companion runs a caller's receiver lambda or Java Consumer on a fresh builder and returns the
 * built object.
 */
package unnamed

import java.util.function.Consumer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

public abstract class JsonObjects {
    public class JsonBuilder {
        private val entries: MutableMap<String, JsonElement> = mutableMapOf<String, JsonElement>()

        public fun build(): JsonObject = JsonObject(entries)

        public fun putString(key: String, value: String?): JsonBuilder =
            putElement(key, JsonPrimitive(value))

        public fun putNumber(key: String, value: Number?): JsonBuilder =
            putElement(key, JsonPrimitive(value))

        public fun putBoolean(key: String, value: Boolean?): JsonBuilder =
            putElement(key, JsonPrimitive(value))

        /**
         * Returns this builder so calls can be chained. Putting an existing key again replaces its
         * earlier element, and a null value in the typed puts stores JsonNull.
         */
        public fun putElement(key: String, element: JsonElement): JsonBuilder =
            apply {
                entries[key] = element
            }
    }

    public companion object {
        public fun buildFromConsumer(action: Consumer<JsonBuilder>): JsonObject =
            buildFromFunction(action::accept)

        public fun buildFromFunction(action: JsonBuilder.() -> Unit): JsonObject =
            JsonBuilder().apply(action).build()
    }
}
