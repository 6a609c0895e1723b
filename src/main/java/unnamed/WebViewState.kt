/*
 * Three singleton web view states: idle, guest shopping and data opt-out.
 */
package unnamed

sealed class WebViewState {
    data object Idle : WebViewState()
    data object ShopAsGuest : WebViewState()
    data object DataOptOutWebView : WebViewState()
}
