/*
 * Builds and reads the navigation route for the diffuser update screen, whose one argument holds a
 * device id and a hardware version. getRouteWithArgs puts the encoded arguments into the route.
 * The nav type parses that segment back and keeps the result in the entry's Bundle as a
 * Parcelable, and fromBackStackEntry reads it from there.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object DiffuserUpdateDestination : Destination<DiffuserUpdateDestination.DiffuserUpdateArgs>() {
  /**
   * The placeholder is named by the argument key, and getRouteWithArgs fills that position with
   * one encoded segment.
   */
  override val route = "${DiffuserUpdateDestination.BASE_ROUTE}/{$KEY_DIFFUSER_UPDATE_ARGS}"
  /**
   * This is a getter, so each read builds a new list; DiffuserUpdateNavSetup sets the argument's
   * type.
   */
  override val arguments get() = listOf(
    navArgument(KEY_DIFFUSER_UPDATE_ARGS, DiffuserUpdateNavSetup)
  )
  private const val BASE_ROUTE: String = "DiffuserUpdate"

  override fun getDestination(args: DiffuserUpdateArgs?): String = getRouteWithArgs(args)

  fun fromBackStackEntry(backStackEntry: NavBackStackEntry): DiffuserUpdateArgs {
    // This throws if the entry has no argument Bundle. The trailing !! also throws when the key is
    // absent, or, below API 33, when the stored value is not a DiffuserUpdateArgs and the cast
    // gives null.
    val arguments = backStackEntry.arguments!!
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
          arguments.getParcelable(KEY_DIFFUSER_UPDATE_ARGS, DiffuserUpdateArgs::class.java)
        } else {
          @Suppress("DEPRECATION") (arguments.getParcelable<Parcelable>(KEY_DIFFUSER_UPDATE_ARGS) as?
              DiffuserUpdateArgs)
        }!!
  }

  private const val KEY_DIFFUSER_UPDATE_ARGS: String = "diffuserUpdateArgs"

  fun getRouteWithArgs(navArgs: DiffuserUpdateArgs?): String {
    if (navArgs == null) {
      throw IllegalArgumentException("This destination requires arguments")
    }
    // appendPath encodes the segment and joins it with a slash, so the result reads as BASE_ROUTE,
    // a slash, then the encoded arguments.
    val path = Uri.Builder().apply {
    path("$BASE_ROUTE")
    appendPath(encodeArgs(navArgs))
    }
  return path.build().toString()
  }

  data class DiffuserUpdateArgs(
    val deviceId: String,
    val hwVersion: String,
  ) : RouteArgs, Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The field order must match DiffuserUpdateArgsCreator: deviceId first, then hwVersion.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(deviceId)
      out.writeString(hwVersion)
    }

    class DiffuserUpdateArgsNavType : NavType<DiffuserUpdateArgs>(isNullableAllowed = false) {
      override fun put(bundle: Bundle, key: String, `value`: DiffuserUpdateArgs) {
        bundle.putParcelable(key, value)
      }

      // Route values arrive as URI-encoded JSON
      override fun parseValue(`value`: String): DiffuserUpdateArgs = Gson().fromJson(
        Uri.decode(value), DiffuserUpdateArgs::class.java
      )

      override fun get(bundle: Bundle, key: String): DiffuserUpdateArgs? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, DiffuserUpdateArgs::class.java)
          } else {
            @Suppress("DEPRECATION") (bundle.getParcelable<Parcelable>(key) as? DiffuserUpdateArgs)
          }
    }

    class DiffuserUpdateArgsCreator : Parcelable.Creator<DiffuserUpdateArgs> {
      /**
       * Fields are read in write order, and a null string from the Parcel fails its !! check.
       */
      override fun createFromParcel(parcel: Parcel): DiffuserUpdateArgs =
          DiffuserUpdateArgs(parcel.readString()!!, parcel.readString()!!)

      override fun newArray(size: Int): Array<DiffuserUpdateArgs?> = arrayOfNulls(size)
    }

    companion object {
      @JvmField
      val NavigationType: NavType<DiffuserUpdateArgs> = DiffuserUpdateArgsNavType()

      @JvmField
      val CREATOR: Parcelable.Creator<DiffuserUpdateArgs> = DiffuserUpdateArgsCreator()
    }
  }
}
