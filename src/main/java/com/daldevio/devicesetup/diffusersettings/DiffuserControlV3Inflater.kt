/*
 * Exposes the V3 layout binding's inflate method as a function value, letting generic code inflate
 * this layout through the same three-argument signature.
 */
package com.daldevio.devicesetup.diffusersettings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysV3Binding

val DiffuserControlV3Inflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemDeviceWithBaysV3Binding = ItemDeviceWithBaysV3Binding::inflate
