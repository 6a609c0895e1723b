/*
 * Closed set of item actions: four variants carry a URI (web views add an optional title), and
 * OpenModal names a modal with an optional index.
 */
package com.daldevio.datasources.entity.discover.items

sealed class ItemAction {
    data class OpenDeepLink(val uri: String): ItemAction()
    data class OpenVideo(val uri: String): ItemAction()
    data class ShowInternalWebView(val uri: String, val title: String?): ItemAction()
    data class ShowExternalWebView(val uri: String, val title: String?): ItemAction()
    data class OpenModal(val modal: String, val index: Int?): ItemAction()
}
