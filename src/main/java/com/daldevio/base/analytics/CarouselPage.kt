/*
 * Carousel pages supply the serialized name that carousel tap events record.
 */
package com.daldevio.base.analytics

interface CarouselPage {
    val serializedName: String
}
