/*
 * Returns a function that ignores the factory and its Int argument and always yields null.
 */
@file:JvmName("NoOpLookup")

package unnamed

fun getNullResultFunction(factory: ContentFactory?): (Int) -> Nothing? = { null }
