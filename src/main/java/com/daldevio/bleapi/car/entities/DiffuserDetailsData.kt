/*
 * Holds diffuser and fragrance details and derives a usage percentage from run time and expected
 * life hours.
 */
package com.daldevio.bleapi.car.entities

data class DiffuserDetailsData(
    private val expectedFragranceRunTimeValue:Long = 30,
    val expectedLifeHours:Int = 30,
    val cartridgeRunTime:Long = 0,
    val diffuserName:String = "",
    val brandName:String = "",
    val fragranceDescription:String = "",
    val fragranceIntensity:Float = 0.0f,
    val fragranceName:String = "",
    val fragranceCode:String? = null,
    val sqImgUrl:String = "",
    val bgImgUrl:String = "",
    val radialLightColor:String = "",
    val radialDarkColor:String = "",
    val hw:String = "",
    val fw:String = "")
{
    // Negative run times are reported as zero
    fun getExpectedFragranceRunTime(): Long = if (expectedFragranceRunTimeValue < 0) 0L else expectedFragranceRunTimeValue

    /**
     * Integer division, truncating: run time 20 with 30 life hours gives 2000 / 30 = 66; zero or
     * negative life hours give 0 rather than dividing.
     */
    fun getExpectedFragranceRemainingPercentage(): Long = if (expectedLifeHours > 0) (getExpectedFragranceRunTime() * 100) / expectedLifeHours else 0L
}
