/*
 * Builds the app's font families from bundled font resources and provides the helper that
 * PuraTypography uses to fill in a missing family. Compose chooses among the fonts in a family by
 * the weight and style a TextStyle asks for.
 */
package com.daldevio.designsystem.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import unnamed.R

/**
 * Has only the Light weight, in upright and italic. Styles derived from it, such as h3Brand,
 * therefore draw from Light fonts whatever weight the base style asks for.
 */
val ITCGaramondStdLtCond =
    FontFamily(
        Font(
            R.font.itc_garamond_std_lt_cond,
            weight = FontWeight.Light,
        ),
        Font(
            R.font.itc_garamond_std_lt_cond_italics,
            weight = FontWeight.Light,
            style = FontStyle.Italic,
        )
    )

/**
 * Medium, Bold and Light each come in upright and italic, while Normal has only an upright font.
 */
val apercuPro =
    FontFamily(
        Font(
            R.font.apercu_medium_pro,
            weight = FontWeight.Medium
        ),
        Font(
            R.font.apercu_medium_italic_pro,
            weight = FontWeight.Medium,
            style = FontStyle.Italic,
        ),
        Font(
            R.font.apercu_bold_pro,
            weight = FontWeight.Bold
        ),
        Font(
            R.font.apercu_bold_italic_pro,
            weight = FontWeight.Bold,
            style = FontStyle.Italic,
        ),
        Font(
            R.font.apercu_light_pro,
            weight = FontWeight.Light
        ),
        Font(
            R.font.apercu_light_italic_pro,
            weight = FontWeight.Light,
            style = FontStyle.Italic,
        ),
        Font(
            R.font.apercu_regular_pro,
            weight = FontWeight.Normal,
        ),
    )

/**
 * Poppins Medium, the one face the scent notes sheet uses.
 */
val poppinsMedium = FontFamily(Font(R.font.poppins_medium, weight = FontWeight.Medium))

/**
 * Returns the receiver itself when a family is already set and copies only when fontFamily is
 * null.
 */
internal fun TextStyle.withDefaultFontFamily(default: FontFamily) =
    if (fontFamily != null) this else copy(fontFamily = default)
