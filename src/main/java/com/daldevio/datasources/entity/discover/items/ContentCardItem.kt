package com.daldevio.datasources.entity.discover.items

/**
 * Equality and hashCode include the two logging lambdas, so cards with identical data but separate
 * lambda instances compare unequal; copy() keeps the same lambdas.
 */
data class ContentCardItem(
    /**
     * The unique ID for this Content Card.
     */
    val id: String,
    /**
     * The title of the Content Card, if present.
     */
    val title: String?,
    /**
     * The card description.
     */
    val description: String?,
    /**
     * The card image, if present.
     */
    val imageUrl: String?,
    /**
     * The text that appears on the Click Action button on the card, if present.
     */
    val actionText: String?,
    /**
     * The URL to open when the card is clicked.
     */
    val url: String?,
    /**
     * Whether the URL should open in a web view or launch a native activity.
     */
    val openUriInWebView: Boolean,
    /**
     * A Map of the key-value pairs that were set for the card.
     */
    val extras: Map<String, String>,
    /**
     * The time the Content Card was created.
     */
    val created: Long,
    /**
     * The time the Content Card was updated.
     */
    val updated: Long,
    /**
     * Whether the Content Card has already been seen by the user.
     */
    val viewed: Boolean,
    /**
     * Whether the user has dismissed the Content Card.
     */
    val dismissed: Boolean,
    /**
     * Whether the user has clicked the Content Card.
     */
    val isClicked: Boolean,
    /**
     * The order in which this card should appear.
     */
    val sortOrder: Int,
    /**
     * Logs an impression on this card.
     */
    val logImpression: () -> Unit,
    /**
     * Logs a click on this card.
     */
    val logClick: () -> Unit,
) {
    companion object {
        /**
         * A compile-time constant, so callers in other modules inline the string and must be
         * rebuilt if it changes.
         */
        const val SORT_ORDER_KEY = "sortOrder"
    }
}
