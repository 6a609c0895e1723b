/*
 * Names the learn-more carousel pages, each with the lowercase label that tap events send as
 * "page".
 */
package com.daldevio.base.analytics

enum class LearnMoreCarouselPageName(override val serializedName: String) : CarouselPage {
    FRAGRANCE_TIMER("fragrance timer"),
    AWAY_MODE("away mode"),
    SCHEDULES("schedules"),
    MARKETPLACE("marketplace"),
    SMART_ASSISTANT("smart assistant")
}
