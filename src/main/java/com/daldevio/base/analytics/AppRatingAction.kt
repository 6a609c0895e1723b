/*
 * The choices logged by AppRatingUpdated, which sends each name lowercased, for example not_now.
 */
package com.daldevio.base.analytics

enum class AppRatingAction {
    DISMISS, NEVER, NOT_NOW, RATE_IN_STORE, SUBMIT
}
