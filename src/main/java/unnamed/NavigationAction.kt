/*
 * A closed set of navigation requests: a named modal with an optional index, or a URI shown in an
 * internal or external web view with an optional title.
 */
package unnamed

sealed class NavigationAction {

    data class OpenModal(val modal: String, val index: Int?) : NavigationAction()
    data class ShowInternalWebView(val uri: String, val title: String?)
        : NavigationAction()
    data class ShowExternalWebView(val uri: String, val title: String?)
        : NavigationAction()
}
