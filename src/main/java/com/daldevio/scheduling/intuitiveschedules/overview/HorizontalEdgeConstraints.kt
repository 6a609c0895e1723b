package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.n
import unnamed.xem

/**
 * A stateless object, so one instance is reused across every composition and chain.
 */
object HorizontalEdgeConstraints : (xem) -> Unit {

    override fun invoke(constrain: xem) {
        // Links both ends of the chain to the anchors of the chain's parent.
        n.a(
            constrain.c(),
            constrain.b().f(),
            0f,
            0f,
            6,
            null
        )

        n.a(
            constrain.a(),
            constrain.b().c(),
            0f,
            0f,
            6,
            null
        )
    }
}
