/*
 * Groups the four navigation animations for entering and exiting and their pop counterparts; each
 * lambda runs in an AnimatedContentTransitionScope over back-stack entries and may return null.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

class NavGraphTransition(
    val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?,
    val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?,
    val popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?,
    val popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?)
