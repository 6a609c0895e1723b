/*
 * Maps each integer, used as an ordinal index, to that enum entry's name lowercased with its first
 * letter capitalised.
 */
package unnamed

import com.daldevio.datasources.utility.DeviceScheduleDaysEnum as IndexedOption

fun List<Int>.enumNamesOf(): List<String> {
    val itemValues = IndexedOption.entries.toTypedArray()
    // Any value outside 0 until entries.size makes the array lookup throw.
    return map { value ->
        itemValues[value].name.lowercase().replaceFirstChar { it.titlecase() }
    }
}
