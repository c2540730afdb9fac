/*
 * Builds ViewBinding instances by reflectively calling the binding class's static
 * inflate(LayoutInflater). The Activity variant also sets the binding's root as the content view,
 * and fragments get a FragmentBindingDelegate built from the binding class.
 */
package com.android.common.utils

import android.app.Activity
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

// Calls the generated static inflate(LayoutInflater) of the binding class via reflection
inline fun <reified vb : ViewBinding> inflateBinding(inflater: LayoutInflater): vb {
    val inflate = vb::class.java
        .getMethod("inflate", LayoutInflater::class.java)
        .invoke(null, inflater) as vb
    return inflate
}

inline fun <reified vb : ViewBinding> Activity.inflate(): Lazy<vb> {
    // Inflation and setContentView both wait until the delegate is first read, so the activity
    // must read it before it touches any views.
    return lazy {
        val inflate = vb::class.java
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as vb
        setContentView(inflate.root)
        inflate
    }
}

inline fun <reified vb : ViewBinding> Fragment.bindView(): FragmentBindingDelegate<vb> {
    return FragmentBindingDelegate(vb::class.java)
}
