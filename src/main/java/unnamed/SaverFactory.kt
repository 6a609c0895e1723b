/*
 * Builds Saver objects from two lambdas. AutoSaver returns values unchanged when saving and when
 * restoring.
 */
package unnamed

public val AutoSaver: Saver<Any, Any> = saver({ it }, { it })

public fun saver(
    save: (SaverScope.(original: Any) -> Any?),
    restore: ((restored: Any) -> Any?)
): Saver<Any, Any> = object : Saver<Any, Any> {
    override fun SaverScope.save(value: Any): Any? = save.invoke(this, value)
    override fun restore(value: Any): Any? = restore.invoke(value)
}

/**
 * The unchecked cast lets the single AutoSaver serve any T.
 */
public fun <T : Any> autoSaver(): Saver<T, Any> = AutoSaver as Saver<T, Any>
