/*
 * Holds one composable lambda, created once, that draws ScaffoldBottomBarEdgeToEdge with no
 * arguments.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge

internal object CarDiffuserUpdateScreenTemplateSingletons {
    val scaffoldLambda = @Composable { ScaffoldBottomBarEdgeToEdge() }
}
