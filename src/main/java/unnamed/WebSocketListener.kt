/*
 * Callback contract for web socket events: subclasses must handle open, text, closing, closed and
 * failure, where the response may be null, while binary messages are ignored unless
 * onBinaryMessage is overridden.
 */
package unnamed

abstract class WebSocketListener {

    abstract fun onOpen(webSocket: b5i, response: d1e)

    open fun onBinaryMessage(webSocket: b5i, bytes: yl1) {
        // no-op default
    }

    abstract fun onTextMessage(webSocket: b5i, text: String)

    abstract fun onClosing(webSocket: b5i, code: Int, reason: String)

    abstract fun onClosed(webSocket: b5i, code: Int, reason: String)

    abstract fun onFailure(webSocket: b5i, throwable: Throwable, response: d1e?)

}
