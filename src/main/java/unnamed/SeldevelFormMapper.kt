/*
 * Flattens form items into a map: each value is stored under "_seldevelForm_" plus the formatted
 * name and, when the item has a key, under that key too.
 */
@file:JvmName("SeldevelFormMapper")

package unnamed

fun FormState.toFormValueMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    items.forEach { item ->
        FormKeyFormatter.format(item.name).let { key ->
            map["_seldevelForm_$key"] = item.value
        }
        // If keys repeat, later items overwrite earlier values in the map.
        item.key?.let { key ->
            map[key] = item.value
        }
    }
    return map
}
