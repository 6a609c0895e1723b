/*
 * Bundles several @Preview configurations into one multipreview annotation, so a composable marked
 * with MultipleScreenSizePreview is rendered once for each configuration. These are custom width,
 * height and density specs, predefined device ids, and two enlarged font scales.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.tooling.preview.Preview

// Custom preview annotation for different screen sizes
@Preview(
    name = "Samsung Galaxy S21+",
    device = "spec:width=360dp,height=800dp,dpi=394,orientation=portrait",
    showBackground = true
)
@Preview(
    name = "Samsung Galaxy S21 Ultra 5G",
    device = "spec:width=480dp,height=1067dp,dpi=516,orientation=portrait",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
@Preview(
    name = "Samsung Galaxy S23 Ultra 5G",
    device = "spec:width=360dp,height=772dp,dpi=425,orientation=portrait",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)

@Preview(
    name = "Samsung Galaxy A53",
    device = "spec:width=412dp,height=915dp,dpi=408,orientation=portrait",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)

/**
 * Device ids pick the IDE's built-in device definitions instead of an explicit spec string.
 */
@Preview(
    name = "PIXEL_4",
    device = "id:pixel_4",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
@Preview(
    name = "PIXEL_4_XL",
    device = "id:pixel_4_xl",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
@Preview(
    name = "PIXEL_7_PRO",
    device = "id:pixel_7_pro",
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
/**
 * Same device as the previous entry, with text scaled by 1.4 to check layouts under larger system
 * fonts.
 */
@Preview(
    name = "PIXEL_7_PRO_LARGER_FONT",
    device = "id:pixel_7_pro",
    showBackground = true,
    backgroundColor = 0xFFFFFF,
    fontScale = 1.4f,
)
/**
 * Repeats the first spec at font scale 1.2 and sets no backgroundColor, so the tool's default
 * background is kept.
 */
@Preview(
    name = "Samsung Galaxy S21+ Large Font",
    device = "spec:width=360dp,height=800dp,dpi=394,orientation=portrait",
    fontScale = 1.2f, showBackground = true
)
annotation class MultipleScreenSizePreview
