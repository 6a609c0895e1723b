/*
 * Lists four fill levels for a fragrance in a carousel.
 */
package com.daldevio.devicecontrol.immersive.fragrancecarousel

enum class FragranceLevel { FULL, HALF, LOW, EMPTY }
