/*
 * Holds one shared content lambda that wraps EmptyPopupContent under that lambda's trace key.
 */
package unnamed

object PopupComposableSingletons {
    val emptyContent: Function2<*, *, *> = ComposableLambdas.instance(-1131826196, false, EmptyPopupContent)
}
