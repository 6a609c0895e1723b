/*
 * Reads the fragrance a detail dialog shows out of its argument bundle, where it is stored under
 * the simple class name of DataFragranceEntity.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DataFragranceEntity

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class FragranceDetailDialogViewModel(application: Application) : BaseViewModel(application) {
    lateinit var fragranceEntity: DataFragranceEntity

    override fun handleArguments(arguments: Bundle?) {
        // With null arguments the lateinit field is never assigned, so any later read of
        // fragranceEntity throws UninitializedPropertyAccessException.
        arguments?.also {
            fragranceEntity =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable(DataFragranceEntity::class.java.simpleName, DataFragranceEntity::class.java)!!
                } else {
                    @Suppress("DEPRECATION")
                    (it.getParcelable<Parcelable>(DataFragranceEntity::class.java.simpleName) as? DataFragranceEntity)!!
                }
        }
    }
}
