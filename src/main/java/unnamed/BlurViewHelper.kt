package unnamed

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import eightbitlab.com.blurview.BlurView

/**
 * Method to initiate blurView with the required content
 * @param context Context.
 * @param blurView blurView to initiate blur to.
 * @param parent parent view of the Target Blur
 * @param blurRadius level of blur required.
 * @param isBlurViewAntiAliasFlag flag applied to the blur setup
 */
fun applyBlur(
    context: Context,
    blurView: BlurView,
    parent: ViewGroup,
    blurRadius: Float = 2f,
    isBlurViewAntiAliasFlag: Boolean = false,
) {
    blurView
        .c(
            parent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                vtd()
            } else {
                fvd(context)
            },
        )
        .e(blurRadius)
        .a(isBlurViewAntiAliasFlag)

    // Clips the blur to the background drawable's outline, so the blur takes the background's
    // shape.
    blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
    blurView.clipToOutline = true
}

/**
 * method to adjust layout according to the picture integration
 * @param context Context.
 * @param mediaPathHasImage flag to identiy if an image is available and set
 * @param blurView View underlying the button used for blur purpose
 * @param button Button on which action is to be performed
 */
fun layoutBlurAndButton(
    context: Context,
    mediaPathHasImage: Boolean,
    blurView: BlurView,
    button: Button
) {
    // Both spacings are truncated to whole pixels, as layout margins are ints.
    val margin24 = context.resources.getDimension(R.dimen.global_spacing_24).toInt()
    val margin0 = context.resources.getDimension(R.dimen.global_spacing_0).toInt()
    /**
     * if is there a valid image, adjust button and blur view margins and height
     */
    if (mediaPathHasImage) {
        // adjust button layout params
        val btnLayoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
        btnLayoutParams.marginStart = margin0
        btnLayoutParams.marginEnd = margin0
        // Setting the params back makes the view request a new layout.
        button.layoutParams = btnLayoutParams

        // adjust blur layout params
        val blurLayoutParams = blurView.layoutParams as ViewGroup.MarginLayoutParams
        blurLayoutParams.marginStart = margin24
        blurLayoutParams.marginEnd = margin24
        blurLayoutParams.bottomMargin = margin24
        blurLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        blurView.layoutParams = blurLayoutParams

        // turn on blur
        blurView.b(true)
    } else {

        // A fixed height is only needed when the blur does not wrap its content.
        val height = context.resources.getDimension(R.dimen.blur_view_height).toInt()
        // adjust button layout params
        val btnLayoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
        btnLayoutParams.marginStart = margin24
        btnLayoutParams.marginEnd = margin24
        button.layoutParams = btnLayoutParams

        // adjust blur layout params
        val blurLayoutParams = blurView.layoutParams as ViewGroup.MarginLayoutParams
        blurLayoutParams.marginStart = margin0
        blurLayoutParams.marginEnd = margin0
        blurLayoutParams.bottomMargin = margin0
        blurLayoutParams.height = height
        blurView.layoutParams = blurLayoutParams

        // turn off blur
        blurView.b(false)
    }
}
