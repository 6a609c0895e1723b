package unnamed

/**
 * One shared instance that ignores its argument and always returns null.
 */
object NullResultLambda : (Any?) -> Nothing? {

    override fun invoke(p0: Any?) = null

}
