package com.daldevio.base.entities

import unnamed.rdf

/**
 * Every parameter at every level has a default, so CategorizedHelpArticleUrls() builds the full
 * nested tree with no arguments, and a caller passes only the entries it wants to change.
 */
data class CategorizedHelpArticleUrls(
    @rdf("general")
    val general: General = General(),
    @rdf("education")
    val education: Education = Education(),
    @rdf("connection")
    val connection: Connection = Connection(),
    @rdf("features")
    val features: Features = Features(),
    @rdf("diffusers")
    val diffusers: Diffusers = Diffusers()
) {
    /**
     * Being data classes, one nested link is changed by copying each level, for example
     * urls.copy(connection = urls.connection.copy(networkRequirements = x)).
     */
    data class Connection(
        @rdf("bluetooth_troubleshooting")
        val bluetoothTroubleshooting: String = "https://help.vendor.example/",
        @rdf("network_requirements")
        val networkRequirements: String = "https://help.vendor.example/"
    )

    data class Diffusers(
        @rdf("home")
        val home: Home = Home(),
        @rdf("car")
        val car: Car = Car()
    ) {
        /**
         * The per-model classes below sit one level deeper than the shared Home links, so a
         * model's setup link is read as home.plus.setup, not from Home itself.
         */
        data class Home(
            @rdf("setup_tips")
            val setupTips: String = "https://help.vendor.example/",
            @rdf("device_offline")
            val deviceOffline: String = "https://help.vendor.example/",
            @rdf("wifi_connectivity")
            val wifiConnectivity: String = "https://help.vendor.example/",
            @rdf("v2_v3")
            val v2v3: V2V3 = V2V3(),
            @rdf("v4")
            val v4: V4 = V4(),
            @rdf("plus")
            val plus: Plus = Plus(),
            @rdf("mini")
            val mini: Mini = Mini()
        ) {
            /**
             * One setup link serves both the V2 and V3 models.
             */
            data class V2V3(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/"
            )

            data class V4(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/"
            )

            data class Plus(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/",
                @rdf("wifi_connectivity")
                val wifiConnectivity: String = "https://help.vendor.example/"
            )

            data class Mini(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/",
                @rdf("wifi_connectivity")
                val wifiConnectivity: String = "https://help.vendor.example/"
            )
        }

        data class Car(
            @rdf("bluetooth_connection")
            val bluetoothConnection: String = "https://help.vendor.example/",
            @rdf("diffuser_not_found")
            val diffuserNotFound: String = "https://help.vendor.example/",
            @rdf("faq")
            val faq: String = "https://help.vendor.example/",
            @rdf("safety_and_use")
            val safetyAndUse: String = "https://help.vendor.example/",
            @rdf("swap_fragrances")
            val swapFragrances: String = "https://help.vendor.example/",
            @rdf("v1")
            val v1: V1 = V1(),
            @rdf("pro")
            val pro: Pro = Pro(),
        ) {
            data class V1(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/"
            )

            data class Pro(
                @rdf("setup")
                val setup: String = "https://help.vendor.example/"
            )
        }
    }

    data class Education(
        @rdf("education_legacy_vial")
        val educationLegacyVial: String = "https://help.vendor.example/",
        @rdf("learn_about_scents_notes")
        val learnAboutScentsNotes: String = "https://help.vendor.example/"
    )

    data class Features(
        @rdf("alexa_skill")
        val alexaSkill: String = "https://help.vendor.example/",
        @rdf("away_mode")
        val awayMode: String = "https://help.vendor.example/",
        @rdf("schedules")
        val schedules: String = "https://help.vendor.example/"
    )

    /**
     * Only privacyPolicy and termsOfService default to something other than the help center root
     * that every other entry in the tree uses.
     */
    data class General(
        @rdf("help_center")
        val helpCenter: String = "https://help.vendor.example/",
        @rdf("privacy_policy")
        val privacyPolicy: String = "https://vendor.example/pages/privacy-policy",
        @rdf("terms_of_service")
        val termsOfService: String = "https://vendor.example/terms-of-service"
    )
}
