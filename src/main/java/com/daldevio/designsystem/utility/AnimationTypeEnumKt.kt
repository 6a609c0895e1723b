/*
 * Converts between NavHostTransition values and AnimationTypeEnum by matching the fixed
 * transitions in NavGraphTransitionDefaults.
 */
@file:JvmName("AnimationTypeEnumKt")

package com.daldevio.designsystem.utility

/**
 * Any transition equal to none of the four defaults falls back to ANIM_SLIDE_HORIZONTAL, so this
 * never yields ANIM_NONE.
 */
fun NavHostTransition.asAnimationTypeEnum() = when(this){
    NavGraphTransitionDefaults.slideHorizontalHost -> AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL
    NavGraphTransitionDefaults.slideHorizontalInverseHost -> AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL_INVERSE
    NavGraphTransitionDefaults.slideVerticalHost -> AnimationTypeEnum.ANIM_SLIDE_VERTICAL
    NavGraphTransitionDefaults.fadeInHost -> AnimationTypeEnum.ANIM_FADE_IN
    else -> AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL
}

fun AnimationTypeEnum.asNavHostTransition() = when(this){
    // Only ANIM_NONE gives null, so the result is nullable and callers must handle it.
    AnimationTypeEnum.ANIM_NONE -> null
    AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL -> NavGraphTransitionDefaults.slideHorizontalHost
    AnimationTypeEnum.ANIM_SLIDE_HORIZONTAL_INVERSE -> NavGraphTransitionDefaults.slideHorizontalInverseHost
    AnimationTypeEnum.ANIM_SLIDE_VERTICAL -> NavGraphTransitionDefaults.slideVerticalHost
    AnimationTypeEnum.ANIM_FADE_IN -> NavGraphTransitionDefaults.fadeInHost
}
