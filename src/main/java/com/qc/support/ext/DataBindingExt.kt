/*
 * Inflates a data-binding layout for a fragment or activity and sets the binding's lifecycle owner
 * so LiveData bindings observe it.
 */
package com.qc.support.ext

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.app.ComponentActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

fun <T : ViewDataBinding> Fragment.initDataBinding(
    @LayoutRes idRes: Int, inflater: LayoutInflater, container: ViewGroup?
): T {
    // attachToParent is false, so the view is not added to container here.
    val viewDataBinding: T =
        idRes.let { DataBindingUtil.inflate<T>(inflater, it, container, false) }
    // Tied to the fragment's view lifecycle, not to the fragment itself.
    viewDataBinding.lifecycleOwner = viewLifecycleOwner

    return viewDataBinding

}


fun <T : ViewDataBinding> ComponentActivity.initDataBinding(@LayoutRes idRes: Int): T {

    // setContentView both inflates the layout and installs it as the activity's content.
    val viewDataBinding: T = idRes.let { DataBindingUtil.setContentView(this, it) }
    viewDataBinding.lifecycleOwner = this
    return viewDataBinding
}
