/*
 * Lists diffuser models, each with the display name sent in analytics properties such as
 * diffuser_type.
 */
package com.daldevio.base.analytics

enum class DiffuserAnalyticsType(val serializedName: String) {
    PURA_CAR("Pura Car 1"),
    PURA_CAR_PRO("Pura Car Pro"),
    PURA_3("Pura 3"),
    PURA_4("Pura 4"),
    PURA_PLUS("Pura Plus"),
    PURA_MINI("Pura Mini"),
    PURA_5("Pura 5")
}
