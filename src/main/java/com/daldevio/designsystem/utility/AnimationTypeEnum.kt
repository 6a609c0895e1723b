/*
 * Names the navigation transition kinds, where ANIM_NONE stands for no transition.
 */
package com.daldevio.designsystem.utility

enum class AnimationTypeEnum {
    ANIM_NONE,
    ANIM_SLIDE_HORIZONTAL,
    ANIM_SLIDE_HORIZONTAL_INVERSE,
    ANIM_SLIDE_VERTICAL,
    ANIM_FADE_IN
}
