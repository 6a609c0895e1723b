/*
 * Instantiates an InputMerger by class name through reflection with its no-argument constructor,
 * and logs and returns null when the class, that constructor or the cast fails.
 */
@file:JvmName("InputMergerLoader")

package unnamed

import androidx.work.InputMerger
import androidx.work.Logger

private val TAG: String = Logger.tagWithPrefix("InputMerger")

internal fun loadInputMerger(className: String): InputMerger? {
    return try {
        val clazz = Class.forName(className)
        val constructor = clazz.getDeclaredConstructor()
        constructor.newInstance() as InputMerger
    } catch (e: Exception) {
        Logger.get().error(TAG, "Trouble instantiating $className", e)
        null
    }
}
