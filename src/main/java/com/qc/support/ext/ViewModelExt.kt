/*
 * Finds V from the first type argument of the receiver's generic superclass and gets the instance
 * through ViewModelProvider with the application's AndroidViewModelFactory. It logs how long the
 * reflection step took.
 */
package com.qc.support.ext

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.ParameterizedType
import timber.log.Timber

/**
 * 通过反射初始化viewModel
 */
fun <V : ViewModel> ViewModelStoreOwner.initViewModelByReflex(application: Application): V {
    var time = System.currentTimeMillis()
    val viewModelClass: Class<V> =
        ((this::class.java.genericSuperclass as ParameterizedType).actualTypeArguments[0]) as Class<V>
    Timber.tag("性能").d("反射耗时 ${System.currentTimeMillis() - time}ms")
    // The provider returns an instance already held in the owner's store, so repeated calls share
    // it.
    return ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    ).get(
        viewModelClass
    )
}
