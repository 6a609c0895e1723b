package com.daldevio.firebase.entity

import androidx.annotation.Keep
import unnamed.pm8
import unnamed.z0d

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Getter and setter
 * share one key that can differ from the property name, e.g. imageUrl uses "image_url".
 */
@pm8
@Keep
class FragranceEntity(
    @get:z0d("id") @set:z0d("id")
    var id: String = UNSET_ID,

    @get:z0d("description") @set:z0d("description")
    var description: String? = null,

    @get:z0d("image_url") @set:z0d("image_url")
    var imageUrl: String = "",

    @get:z0d("sq_img_url") @set:z0d("sq_img_url")
    var squareImageUrl: String = "",

    @get:z0d("bg_img_url") @set:z0d("bg_img_url")
    var bgImageUrl: String = "",

    @get:z0d("vial_url") @set:z0d("vial_url")
    var vialUrl: String = "",

    @get:z0d("room_item_label") @set:z0d("room_item_label")
    var roomItemLabel: String = "",

    @get:z0d("min_temp") @set:z0d("min_temp")
    var minTemperature: Int = 0,

    @get:z0d("max_temp") @set:z0d("max_temp")
    var maxTemperature: Int = 0,

    @get:z0d("name") @set:z0d("name")
    var name: String = UNSET_NAME,

    @get:z0d("tags") @set:z0d("tags")
    var tagsRaw: String = "",

    @get:z0d("tips") @set:z0d("tips")
    var tips: String = "",

    @get:z0d("brand_name") @set:z0d("brand_name")
    var brand: String? = null,

    @get:z0d("placeholder_color") @set:z0d("placeholder_color")
    var placeholderColorRaw: String = "FFFFFF",

    @get:z0d("top_notes") @set:z0d("top_notes")
    var topNotes: String = "",

    @get:z0d("middle_notes") @set:z0d("middle_notes")
    var middleNotes: String = "",

    @get:z0d("bottom_notes") @set:z0d("bottom_notes")
    var bottomNotes: String = "",

    @get:z0d("fragrance_code") @set:z0d("fragrance_code")
    var fragranceVialCode: String = ""
) {
    companion object {
        /**
         * "-1" marks an id that was never set, so a stored id of "-1" reads the same as unset.
         */
        const val UNSET_ID = "-1"
        const val UNSET_NAME = ""
        const val BAY_EMPTY_IMAGE_URL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/no_vial_placeholder.png?alt=media&token=YOUR_STORAGE_TOKEN"
    }
}
