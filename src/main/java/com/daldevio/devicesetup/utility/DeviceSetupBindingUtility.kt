/*
 * Helpers that write values straight into Android views and keep no state of their own. Bottle
 * images are loaded through Glide, with an optional mask and cross-fade. Wearing time, RSSI and
 * bay flags each choose a color resource plus a text or icon through a threshold ladder. Room-name
 * and padding helpers change only the one property they target and leave the rest of the view
 * alone.
 */
package com.daldevio.devicesetup.utility

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import androidx.core.widget.ImageViewCompat
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.devicesetup.R

import com.daldevio.base.R.color as ColorRes
import unnamed.ContextColors
import unnamed.DrawableResource
import com.daldevio.base.R.string as FragranceLevelStrings
import unnamed.ImageTransformation
import unnamed.ResourceImageWrapper
import com.daldevio.base.R.string as ResourceStrings

/**
 * AUTOMATIC lets Glide decide what to cache on disk based on the source. The placeholder shows
 * until the URL loads, and the loaded image then cross-fades in.
 */
fun loadBottle(imageView: ImageView, fragranceBottleUrl: String?) {
    Glide
        .with(imageView.context)
        .load(fragranceBottleUrl)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
        .placeholder(R.drawable.ic_vial_placeholder)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(imageView)
}

fun loadBottleWithoutLid(imageView: ImageView, fragranceBottleUrl: String?, animateTransition: Boolean) {
    // One mask transform is shared by the placeholder and the real image, so both are clipped to
    // the same vial shape.
    val bottleOptions = RequestOptions.bitmapTransform(ResourceImageWrapper(DrawableResource(R.drawable.ic_vial_mask), ImageTransformation()))

    // This request is passed as the thumbnail below, so the masked placeholder is visible while
    // the URL is loading.
    val placeholderRequest = Glide.with(imageView.context)
        .load(R.drawable.ic_vial_placeholder)
        .apply(bottleOptions)
    var request = Glide.with(imageView.context)
        .load(fragranceBottleUrl)
        .apply(bottleOptions)
        .thumbnail(placeholderRequest)

    // Without the flag, the loaded image replaces the thumbnail with no cross-fade.
    if (animateTransition) {
        request = request.transition(DrawableTransitionOptions.withCrossFade())
    }
    request.into(imageView)
}

fun setBottomPadding(layout: ConstraintLayout, bottomPadding: Float) {
    // Only the bottom padding changes. The Float is truncated, so 12.9 becomes 12.
    layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, bottomPadding.toInt())
}

fun setFragranceLevelShort(textView: TextView, wearingTime: Long) {
    // Integer division treats wearingTime as seconds and rounds hours down, so 7199 becomes 1.
    val wearingTimeHours = (wearingTime / 3600)

    // The order matters, because longer wear means a lower level. Hours above the low threshold
    // show low, otherwise hours above the medium threshold show medium, otherwise high. The
    // comparisons are strict, so hours equal to a threshold fall through to the next branch.
    val (levelColor, levelText) = when {
        wearingTimeHours > DeviceConfig.CONFIG_WEARING_TIME_THRESHOLD.low -> Pair(ColorRes.global_low_state, FragranceLevelStrings.fragment_fragrance_level_low)
        wearingTimeHours > DeviceConfig.CONFIG_WEARING_TIME_THRESHOLD.medium -> Pair(ColorRes.global_medium_state, FragranceLevelStrings.fragment_fragrance_level_medium)
        else -> Pair(ColorRes.global_full_state, FragranceLevelStrings.fragment_fragrance_level_high)
    }

    textView.apply {
        setText(levelText)
        setTextColor(ContextColors.getColor(context, levelColor))
    }
}

fun setRoomName(view: TextView, roomNameData: DiffuserNameData?, replaceCustomName: Boolean) {
    when {
        // The generic custom label is used only when the flag is set. With a null roomNameData,
        // the safe call yields a null type and the else branch runs.
        replaceCustomName && roomNameData?.type == DiffuserNameData.CUSTOM_NAME_TYPE -> {
            view.setText(ResourceStrings.global_v4_room_type_custom)
        }
        else -> {
            // If the name or its value is null, the view keeps whatever text it already had.
            roomNameData?.name?.value?.let {
                view.text = it
            }
        }
    }
}

fun setWifiSignalImage(imageView: ImageView, rssi: Int) {

    // All three branches tint with the same full-state color; only the icon shape differs.
    val color = ContextColors.getColor(imageView.context, ColorRes.global_full_state)
    when {
        // Strictly above -56 counts as full, -56 down to -71 inclusive is medium, and anything
        // below is low. For example, -60 is medium and -72 is low.
        rssi > -56 -> {
            imageView.setImageResource(R.drawable.ic_wifi_full)
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
        }
        rssi >= -71 -> {
            imageView.setImageResource(R.drawable.ic_wifi_medium)
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
        }
        else -> {
            imageView.setImageResource(R.drawable.ic_wifi_low)
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
        }
    }
}

fun textColorForBayLabel(textView: TextView, isActive: Boolean, isInserted: Boolean) {
    // Inserted takes precedence over active, so a bay that is both uses the secondary color.
    val textColor = when {
        isInserted -> ColorRes.global_secondary
        isActive -> ColorRes.fragrance_label_left
        else -> ColorRes.fragrance_label_right
    }
    textView.setTextColor(ContextColors.getColor(textView.context, textColor))
}
