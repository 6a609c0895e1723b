/*
 * Holds help and policy links grouped by topic and read from JSON. The keys come from the
 * SerializedName annotations, not the Kotlin property names. The nested data classes mirror the
 * JSON's object nesting: top-level categories, then diffuser kinds, then per-model pages. Every
 * constructor parameter has a default, so Kotlin generates a no-argument constructor for each
 * class. Gson builds each object from those defaults and overwrites only the keys present in the
 * JSON. Callers read a link by walking the properties, for example diffusers.home.plus.setup.
 */
package com.daldevio.base.entities

import com.google.gson.annotations.SerializedName

/**
 * If a payload leaves out a whole category such as "features", this still yields a Features object
 * filled with defaults. The default object exists before Gson sets any field, so the category is
 * never missing.
 */
data class CategorizedHelpArticleUrls(
    @SerializedName("general")
    val general: General = General(),
    @SerializedName("education")
    val education: Education = Education(),
    @SerializedName("connection")
    val connection: Connection = Connection(),
    @SerializedName("features")
    val features: Features = Features(),
    @SerializedName("diffusers")
    val diffusers: Diffusers = Diffusers()
) {
    /**
     * Both links default to the same help root until the JSON supplies topic-specific pages.
     */
    data class Connection(
        @SerializedName("bluetooth_troubleshooting")
        val bluetoothTroubleshooting: String = "https://help.vendor.example/",
        @SerializedName("network_requirements")
        val networkRequirements: String = "https://help.vendor.example/"
    )

    /**
     * Splits diffuser help by kind. A JSON object carrying only "home" still leaves car filled
     * with Car defaults.
     */
    data class Diffusers(
        @SerializedName("home")
        val home: Home = Home(),
        @SerializedName("car")
        val car: Car = Car()
    ) {
        /**
         * Shared home-diffuser topics sit beside the per-model objects v2v3, v4, plus and mini.
         * The property v2v3 drops the underscore from its JSON key "v2_v3".
         */
        data class Home(
            @SerializedName("setup_tips")
            val setupTips: String = "https://help.vendor.example/",
            @SerializedName("device_offline")
            val deviceOffline: String = "https://help.vendor.example/",
            @SerializedName("wifi_connectivity")
            val wifiConnectivity: String = "https://help.vendor.example/",
            @SerializedName("fragrance_detection")
            val fragranceDetection: String = "https://help.vendor.example/",
            @SerializedName("v2_v3")
            val v2v3: V2V3 = V2V3(),
            @SerializedName("v4")
            val v4: V4 = V4(),
            @SerializedName("plus")
            val plus: Plus = Plus(),
            @SerializedName("mini")
            val mini: Mini = Mini()
        ) {
            /**
             * Has a setup link only, and nothing for wifi.
             */
            data class V2V3(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/"
            )

            data class V4(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/"
            )

            /**
             * Plus has its own wifiConnectivity besides Home's shared one, so a caller must choose
             * which level to read.
             */
            data class Plus(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/",
                @SerializedName("wifi_connectivity")
                val wifiConnectivity: String = "https://help.vendor.example/"
            )

            /**
             * Same shape as Plus. Its wifiConnectivity is separate from both Plus's and Home's.
             */
            data class Mini(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/",
                @SerializedName("wifi_connectivity")
                val wifiConnectivity: String = "https://help.vendor.example/"
            )
        }

        /**
         * Car groups topics different from Home's, built around bluetooth and fragrance swaps,
         * with model objects v1 and pro holding only setup links.
         */
        data class Car(
            @SerializedName("bluetooth_connection")
            val bluetoothConnection: String = "https://help.vendor.example/",
            @SerializedName("diffuser_not_found")
            val diffuserNotFound: String = "https://help.vendor.example/",
            @SerializedName("faq")
            val faq: String = "https://help.vendor.example/",
            @SerializedName("safety_and_use")
            val safetyAndUse: String = "https://help.vendor.example/",
            @SerializedName("swap_fragrances")
            val swapFragrances: String = "https://help.vendor.example/",
            @SerializedName("v1")
            val v1: V1 = V1(),
            @SerializedName("pro")
            val pro: Pro = Pro(),
        ) {
            data class V1(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/"
            )

            data class Pro(
                @SerializedName("setup")
                val setup: String = "https://help.vendor.example/"
            )
        }
    }

    /**
     * Both education links default to the shared help root.
     */
    data class Education(
        @SerializedName("education_legacy_vial")
        val educationLegacyVial: String = "https://help.vendor.example/",
        @SerializedName("learn_about_scents_notes")
        val learnAboutScentsNotes: String = "https://help.vendor.example/"
    )

    /**
     * Feature help pages, each replaced only when its key appears in the JSON.
     */
    data class Features(
        @SerializedName("alexa_skill")
        val alexaSkill: String = "https://help.vendor.example/",
        @SerializedName("away_mode")
        val awayMode: String = "https://help.vendor.example/",
        @SerializedName("schedules")
        val schedules: String = "https://help.vendor.example/"
    )

    /**
     * Unlike every other default here, privacyPolicy and termsOfService point to their own pages
     * rather than the shared help root.
     */
    data class General(
        @SerializedName("help_center")
        val helpCenter: String = "https://help.vendor.example/",
        @SerializedName("privacy_policy")
        val privacyPolicy: String = "https://vendor.example/pages/privacy-policy",
        @SerializedName("terms_of_service")
        val termsOfService: String = "https://vendor.example/terms-of-service"
    )
}
