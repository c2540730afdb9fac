package com.android.common.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Fragment 的 ViewBinding 委托，首次访问时通过 bind 方法反射创建
 */
class FragmentBindingDelegate<VB : ViewBinding>(private val clazz: Class<VB>) : ReadOnlyProperty<Fragment, VB> {
    /**
     * Cleared, with isInit, when the fragment's view is destroyed, so the next view gets a new
     * binding.
     */
    private var _binding: VB? = null
    private var isInit = false
    private val binding get() = _binding!!

    override fun getValue(thisRef: Fragment, property: KProperty<*>): VB {
        // The observer and the binding are created on the first access for each view.
        if (!isInit)  {
            // 视图销毁时释放 binding
            thisRef.viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroyView() {
                    _binding = null
                    isInit = false
                }
            })

            // Calls the static bind(View) of the generated binding class. requireView throws if
            // the fragment has no view yet, so this must first run after onCreateView.
            _binding = clazz
                .getMethod("bind", View::class.java)
                .invoke(null, thisRef.requireView()) as VB
            isInit = true
        }

        return binding
    }
}
