/*
 * Contract that turns an input into an Intent to launch and parses the returned result code and
 * Intent into an output.
 */
package unnamed

import android.content.Context
import android.content.Intent

abstract class ResultContract<in Input, out Output> {

    abstract fun createIntent(
        context: Context,
        input: Input,
    ): Intent

    abstract fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Output

    /**
     * Wraps an immediate output, so a null return from getSynchronousResult can mean there is
     * none.
     */
    class SynchronousResult<out T>(val value: T)

    // A non-null result skips launching the intent
    open fun getSynchronousResult(
        context: Context,
        input: Input,
    ): SynchronousResult<Output>? = null
}
