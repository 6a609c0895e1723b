/*
 * Maps a fragrance record from Firebase Realtime Database onto a Kotlin class. Each property's
 * getter and setter carry a PropertyName, which binds it to a snake_case key in the database.
 * Because every constructor parameter has a default, Kotlin also generates the no-argument
 * constructor that the Firebase deserializer needs, and keys missing from a record keep those
 * defaults.
 */
package com.daldevio.firebase.entity

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

/**
 * IgnoreExtraProperties lets records with unknown keys deserialize without error, and Keep keeps
 * the class from being stripped or renamed by shrinking, since reflection reaches its members.
 */
@IgnoreExtraProperties
@Keep
class FragranceEntity(
    @get:PropertyName("id") @set:PropertyName("id")
    var id: String = UNSET_ID,

    @get:PropertyName("description") @set:PropertyName("description")
    var description: String? = null,

    @get:PropertyName("image_url") @set:PropertyName("image_url")
    var imageUrl: String = "",

    @get:PropertyName("sq_img_url") @set:PropertyName("sq_img_url")
    var squareImageUrl: String = "",

    @get:PropertyName("bg_img_url") @set:PropertyName("bg_img_url")
    var bgImageUrl: String = "",

    @get:PropertyName("vial_url") @set:PropertyName("vial_url")
    var vialUrl: String = "",

    @get:PropertyName("room_item_label") @set:PropertyName("room_item_label")
    var roomItemLabel: String = "",

    @get:PropertyName("min_temp") @set:PropertyName("min_temp")
    var minTemperature: Int = 0,

    @get:PropertyName("max_temp") @set:PropertyName("max_temp")
    var maxTemperature: Int = 0,

    @get:PropertyName("name") @set:PropertyName("name")
    var name: String = UNSET_NAME,

    @get:PropertyName("tags") @set:PropertyName("tags")
    var tagsRaw: String = "",

    @get:PropertyName("tips") @set:PropertyName("tips")
    var tips: String = "",

    @get:PropertyName("brand_name") @set:PropertyName("brand_name")
    var brand: String? = null,

    @get:PropertyName("placeholder_color") @set:PropertyName("placeholder_color")
    var placeholderColorRaw: String = "FFFFFF",

    @get:PropertyName("top_notes") @set:PropertyName("top_notes")
    var topNotes: String = "",

    @get:PropertyName("middle_notes") @set:PropertyName("middle_notes")
    var middleNotes: String = "",

    @get:PropertyName("bottom_notes") @set:PropertyName("bottom_notes")
    var bottomNotes: String = "",

    @get:PropertyName("fragrance_code") @set:PropertyName("fragrance_code")
    var fragranceVialCode: String = ""
) {
    // Sentinels that tell a record lacking an id or name apart from a populated one.
    companion object {
        /**
         * A string "-1" rather than a number, because id is a String property.
         */
        const val UNSET_ID = "-1"
        /**
         * Empty, so a name that is missing cannot be told apart from a name that was stored empty.
         */
        const val UNSET_NAME = ""
        const val BAY_EMPTY_IMAGE_URL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/no_vial_placeholder.png?alt=media&token=YOUR_STORAGE_TOKEN"
    }
}
