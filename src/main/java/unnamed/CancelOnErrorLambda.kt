/*
 * Passes the received throwable, which may be null, straight to owner.A.
 */
package unnamed

private class CancelOnErrorLambda(
    private val owner: nlg.a
) : (Throwable?) -> Unit {

    override fun invoke(e: Throwable?) {
        owner.A(e)
    }
}
