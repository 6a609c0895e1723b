package com.daldevio.base.entities

import androidx.annotation.Keep
import unnamed.rdf

/**
 * Kept from shrinking so these entry names survive in release builds.
 */
@Keep
enum class DiffuserType {
    @rdf("WALL") WALL,
    @rdf("CAR") CAR,
    @rdf("WALL_V4") WALL_V4,
    @rdf("PLUS") PLUS,
    @rdf("MINI") MINI,
    @rdf("CAR_PRO") CAR_PRO,
}
