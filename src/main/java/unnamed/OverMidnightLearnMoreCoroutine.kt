/*
 * Calls m on the held sheet state from inside a suspending function.
 */
package unnamed

class OverMidnightLearnMoreCoroutine(private val sheetState: v2b) {
    suspend fun invokeSuspend() {
        sheetState.m()
    }
}
