/*
 * Exposes the generated binding's inflate method as a plain function value, so callers can inflate
 * the mini layout without naming its binding class.
 */
package com.daldevio.devicesetup.diffusersettings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysMiniBinding

val DiffuserControlMiniInflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemDeviceWithBaysMiniBinding = ItemDeviceWithBaysMiniBinding::inflate
