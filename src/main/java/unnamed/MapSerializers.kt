package unnamed

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.listSaver

/**
 * Creates a [Saver] for a map of key-value pairs, where the keys are [String]s.
 *
 * This overload flattens the map into a list of alternating keys and values for serialization
 * and restores it back to a map.
 *
 * @param save A function that converts the [SaverScope] and the value being saved into a [Map].
 * @param restore A function that converts the restored [Map] back into the desired value.
 * @return A [Saver] that handles the serialization and deserialization.
 */
public fun <T : Any> mapSerializer(
    save: SaverScope.(T) -> Map<String, Any?>,
    restore: (Map<String, Any?>) -> T?
) =
    listSaver<T, Any?>(
        save = { value: T ->
            save(value).flatMapTo(mutableListOf()) { entry: Map.Entry<String, Any?> ->
                listOf(entry.key, entry.value)
            }
        },

        restore = { list: List<Any?> ->
            check(list.size % 2 == 0) { "non-zero remainder" }
            list.asSequence().chunked(2)
                .associateTo(LinkedHashMap(list.size / 2)) { chunk: List<Any?> ->
                    val key = chunk[0] as String
                    // Pairs come back in save order: ["a", 1, "b", 2] restores to {a=1, b=2} with
                    // key order kept by the LinkedHashMap. A non-String key fails the cast above
                    // with ClassCastException.
                    val value = chunk[1]
                    // If a key repeats in the list, the later pair overwrites the earlier.
                    key to value
                }
                .let { map: Map<String, Any?> ->
                    restore(map)
                }
        }
    )
