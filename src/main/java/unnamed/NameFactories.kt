/*
 * Every function wraps the given name in a new ValueSource.Key in the same way, so the factories
 * differ only in their names and not in behavior.
 */
package unnamed

fun makeKey(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeTag(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeLabel(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeTitle(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeHint(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeValue(name: String): ValueSource.Key = ValueSource.Key(name)

fun makeCaption(name: String): ValueSource.Key = ValueSource.Key(name)
