/*
 * Shorthands that wrap a nullable number, string or boolean as a JSON primitive under a key.
 */
package unnamed

fun JsonObjectBuilder.putNumber(key: String, number: Number?) = put(key, JsonPrimitives.ofNumber(number))
fun JsonObjectBuilder.putString(key: String, s: String?) = put(key, JsonPrimitives.ofString(s))
fun JsonObjectBuilder.putBoolean(key: String, boolean: Boolean?) = put(key, JsonPrimitives.ofBoolean(boolean))
