/*
 * Abstract coroutine context element whose companion object serves as its context key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

abstract class CoroutineContextElement : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<CoroutineContextElement>
}
