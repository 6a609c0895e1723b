/*
 * Kinds of bottom sheet the main car control screen can show.
 */
package com.daldevio.cardiffusercontrol.utility

enum class DiffuserControlMainCarScreenBottomSheetType {
    UNKNOWN_FRAGRANCE_HELP,
    FRAGRANCE_RUNTIME_INFO,
    CONNECTION_TIPS,
    CAR_DIFFUSER_SUPPORT_ARTICLE,
    SCENT_NOTES,
    LEARN_MORE_ABOUT_FRAGRANCES,
}
