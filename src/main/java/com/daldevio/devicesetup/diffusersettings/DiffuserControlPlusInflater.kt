/*
 * Exposes the Plus layout binding's inflate method as a function value with the standard inflater,
 * parent and attach-to-parent parameters.
 */
package com.daldevio.devicesetup.diffusersettings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysPlusBinding

val DiffuserControlPlusInflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemDeviceWithBaysPlusBinding = ItemDeviceWithBaysPlusBinding::inflate
