/*
 * Turns a connection step into an icon, a message and a button label, hiding each view when the
 * step has no entry for it. It also runs a repeating alpha blink on an image. Blink animators are
 * stored per ImageView, so a later call for the same view cancels the earlier blink before
 * anything new starts. When animationsEnabled reports false for a non-null context, the image is
 * instead shown fully opaque with no blink.
 */
package unnamed

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.daldevio.base.R
import com.daldevio.base.utility.animationsEnabled
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel.ConnectStep
import java.util.WeakHashMap

object ConnectDeviceViewBinder {
    /**
     * Alpha runs between FROM (dimmest) and TO (fully opaque); each fade leg lasts DURATION
     * milliseconds.
     */
    const val FADE_ANIMATION_FROM = 0.1f
    const val FADE_ANIMATION_TO = 1f
    const val FADE_ANIMATION_DURATION = 1300L

    /**
     * Weak keys let a discarded ImageView drop out of the map; the value holds both legs so one
     * call can cancel the whole blink.
     */
    private val blinkAnimators = WeakHashMap<ImageView, List<Animator>>()

    fun setStepIcon(imageView: ImageView, step: ConnectStep) {
        // -1 means no icon, and the view is then hidden rather than left showing an old image.
        val iconResource = when (step) {
            ConnectStep.ERROR_BLUETOOTH_DISABLED -> IconDrawables.ic_bluetooth_outlined
            ConnectStep.ERROR_BLUETOOTH_PERMISSION,
            ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED -> IconDrawables.ic_nearby_devices
            ConnectStep.ERROR_INTERNET_DISABLED -> WifiDrawables.ic_wifi_outlined
            ConnectStep.ERROR_LOCATION_SERVICES,
            ConnectStep.ERROR_LOCATION_PERMISSION,
            ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED -> IconDrawables.ic_location
            else -> -1
        }
        if (iconResource != -1) {
            imageView.setImageResource(iconResource)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
    }

    fun setStepMessage(textView: TextView, step: ConnectStep) {
        // Steps without a message fall back to empty_string, and that same id then decides
        // visibility below.
        val messageResource = when (step) {
            ConnectStep.ERROR_BLUETOOTH_DISABLED -> ConnectDeviceStrings.fragment_connect_ble_device_error_bluetooth_disabled
            ConnectStep.ERROR_BLUETOOTH_PERMISSION -> R.string.permission_bluetooth_message
            ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED -> R.string.permission_bluetooth_disabled_message
            ConnectStep.ERROR_INTERNET_DISABLED -> ConnectDeviceStrings.fragment_connect_ble_device_error_internet
            ConnectStep.ERROR_LOCATION_SERVICES,
            ConnectStep.ERROR_LOCATION_PERMISSION -> R.string.permission_location_message_ble_scan
            ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED -> R.string.permission_location_disabled_message_ble_scan
            else -> com.daldevio.base.R.string.empty_string
        }
        textView.setText(messageResource)
        textView.visibility =
            if (messageResource != R.string.empty_string) View.VISIBLE else View.GONE
    }

    fun setStepButton(button: MaterialButton, step: ConnectStep) {
        // Enable covers the fixable errors, open settings the permanently denied permissions, and
        // restart scan the failures; any other step hides the button.
        when (step) {
            ConnectStep.ERROR_BLUETOOTH_DISABLED,
            ConnectStep.ERROR_BLUETOOTH_PERMISSION,
            ConnectStep.ERROR_LOCATION_SERVICES,
            ConnectStep.ERROR_LOCATION_PERMISSION -> {
                button.setText(R.string.global_enable)
                button.visibility = View.VISIBLE
            }
            ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED,
            ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED -> {
                button.setText(R.string.permission_open_system_settings)
                button.visibility = View.VISIBLE
            }
            ConnectStep.ERROR_INTERNET_DISABLED,
            ConnectStep.DEVICE_NOT_FOUND,
            ConnectStep.CANNOT_CONNECT,
            ConnectStep.RESTART_SCAN -> {
                button.setText(R.string.global_restart_scan)
                button.visibility = View.VISIBLE
            }
            else -> {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * A null context skips the animations check and goes straight to blinking. With blink false,
     * the call only cancels the earlier animators, leaving alpha and visibility as they were.
     */
    fun startBlinkAnimation(imageView: ImageView, blink: Boolean, context: Context?) {
        // Cancelling an Android animator calls onAnimationCancel before onAnimationEnd. The old
        // blink's cancelled flag is therefore set before its end handlers run, so they return
        // without restarting the other leg.
        blinkAnimators.remove(imageView)?.forEach { it.cancel() }
        if (context != null && !animationsEnabled(context)) {
            imageView.visibility = View.VISIBLE
            imageView.alpha = 1f
            return
        }
        if (blink) {
            val transitionAnimatorOut = ObjectAnimator.ofFloat(
                imageView,
                "alpha",
                FADE_ANIMATION_TO,
                FADE_ANIMATION_FROM
            )
            transitionAnimatorOut.duration = FADE_ANIMATION_DURATION
            val transitionAnimatorIn = ObjectAnimator.ofFloat(
                imageView,
                "alpha",
                FADE_ANIMATION_FROM,
                FADE_ANIMATION_TO
            )
            transitionAnimatorIn.duration = FADE_ANIMATION_DURATION
            // Shared by both listeners; once either leg is cancelled, neither end handler chains
            // any further.
            var cancelled = false
            transitionAnimatorIn.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    imageView.visibility = View.VISIBLE
                    imageView.alpha = FADE_ANIMATION_TO
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    imageView.alpha = FADE_ANIMATION_TO
                    // Each end handler starts the other animator, so the blink repeats until the
                    // view is bound again.
                    transitionAnimatorOut.startDelay = 1000L
                    transitionAnimatorOut.start()
                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // Do nothing
                }
            })
            transitionAnimatorOut.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    imageView.alpha = FADE_ANIMATION_FROM
                    transitionAnimatorIn.startDelay = 200L
                    transitionAnimatorIn.start()
                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // Do nothing
                }
            })
            // Stored before starting, so the next call for this view finds and cancels both legs.
            blinkAnimators[imageView] = listOf(transitionAnimatorIn, transitionAnimatorOut)
            transitionAnimatorIn.startDelay = 300L
            transitionAnimatorIn.start()
        }
    }
}
