/*
 * Builds and reads the navigation route for the Wi-Fi configuration screen. Its one argument
 * bundles the device and BLE MAC addresses, the hardware and firmware versions, the chosen access
 * point and a remember-network flag. The arguments go into the route as one encoded segment, and
 * the nav type parses that segment back and stores it in the entry's Bundle as a Parcelable, where
 * parseArgs reads it. Parcel writes and reads must keep the same field order.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object WifiConfigurationDestination : Destination<WifiConfigurationDestination.WifiConfigurationArgs>() {
  /**
   * The placeholder is named by the argument key, and getRouteWithArgs fills it with one encoded
   * segment.
   */
  override val route = "${WifiConfigurationDestination.BASE_ROUTE}/{$KEY_WIFI_CONFIGURATION_ARGS}"
  override val arguments get() = listOf(
    navArgument(KEY_WIFI_CONFIGURATION_ARGS, WifiConfigurationNavSetup)
  )
  private const val BASE_ROUTE: String = "WifiConfiguration"

  override fun getDestination(args: WifiConfigurationArgs?): String = getRouteWithArgs(args)

  override fun parseArgs(backStackEntry: NavBackStackEntry): WifiConfigurationArgs {
    // This throws if the entry has no Bundle. The final !! throws when the key is missing, or,
    // below API 33, when the cast yields null.
    val arguments = backStackEntry.arguments!!
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
          arguments.getParcelable(KEY_WIFI_CONFIGURATION_ARGS, WifiConfigurationArgs::class.java)
        } else {
          @Suppress("DEPRECATION") (arguments.getParcelable<Parcelable>(KEY_WIFI_CONFIGURATION_ARGS) as?
              WifiConfigurationArgs)
        }!!
  }

  private const val KEY_WIFI_CONFIGURATION_ARGS: String = "wifiConfigurationArgs"

  fun getRouteWithArgs(navArgs: WifiConfigurationArgs?): String {
    if (navArgs == null) {
      throw IllegalArgumentException("This destination requires arguments")
    }
    // appendPath encodes the segment and joins it with a slash, giving BASE_ROUTE, a slash, then
    // the encoded arguments.
    val path = Uri.Builder().apply {
    path("$BASE_ROUTE")
    appendPath(encodeArgs(navArgs))
    }
  return path.build().toString()
  }

  data class WifiConfigurationArgs(
    val deviceMacAddress: String,
    val bleMacAddress: String,
    val hwVersion: DiffuserVersion,
    val fwVersion: DiffuserVersion,
    val wifiAccessPoint: WifiAccessPoint,
    val rememberNetwork: Boolean,
  ) : RouteArgs, Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order must match WifiConfigurationArgsCreator field for field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(deviceMacAddress)
      out.writeString(bleMacAddress)
      out.writeParcelable(hwVersion, flags)
      out.writeParcelable(fwVersion, flags)
      // This is written without a class header, so the reader calls WifiAccessPoint.CREATOR
      // directly instead of readParcelable.
      wifiAccessPoint.writeToParcel(out, flags)
      // The flag is stored as an int: true writes 1, and the reader's != 0 check turns 1 back into
      // true.
      out.writeInt(if (rememberNetwork) 1 else 0)
    }

    class WifiConfigurationArgsNavType : NavType<WifiConfigurationArgs>(isNullableAllowed = false) {
      override fun put(bundle: Bundle, key: String, `value`: WifiConfigurationArgs) {
        bundle.putParcelable(key, value)
      }

      // Route values arrive as URI-encoded JSON
      override fun parseValue(`value`: String): WifiConfigurationArgs = Gson().fromJson(
        Uri.decode(value), WifiConfigurationArgs::class.java
      )

      override fun get(bundle: Bundle, key: String): WifiConfigurationArgs? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, WifiConfigurationArgs::class.java)
          } else {
            @Suppress("DEPRECATION") (bundle.getParcelable<Parcelable>(key) as? WifiConfigurationArgs)
          }
    }

    class WifiConfigurationArgsCreator : Parcelable.Creator<WifiConfigurationArgs> {
      /**
       * Fields are read in write order, and both versions load through this class's ClassLoader. A
       * null string or version fails its !! check.
       */
      override fun createFromParcel(parcel: Parcel): WifiConfigurationArgs =
          WifiConfigurationArgs(parcel.readString()!!, parcel.readString()!!,
          parcel.readParcelable<DiffuserVersion>(WifiConfigurationArgs::class.java.classLoader)!!,
          parcel.readParcelable<DiffuserVersion>(WifiConfigurationArgs::class.java.classLoader)!!,
          WifiAccessPoint.CREATOR.createFromParcel(parcel), parcel.readInt() != 0)

      override fun newArray(size: Int): Array<WifiConfigurationArgs?> = arrayOfNulls(size)
    }

    companion object {
      @JvmField
      val NavigationType: NavType<WifiConfigurationArgs> = WifiConfigurationArgsNavType()

      @JvmField
      val CREATOR: Parcelable.Creator<WifiConfigurationArgs> = WifiConfigurationArgsCreator()
    }
  }
}
