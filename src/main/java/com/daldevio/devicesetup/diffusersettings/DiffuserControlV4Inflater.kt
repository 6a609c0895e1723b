/*
 * Exposes the V4 layout binding's inflate method as a function value, matching the signature used
 * by the Mini, Plus and V3 inflaters.
 */
package com.daldevio.devicesetup.diffusersettings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysV4Binding

val DiffuserControlV4Inflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemDeviceWithBaysV4Binding = ItemDeviceWithBaysV4Binding::inflate
