package com.android.common.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * layoutId 为 0 时不创建视图；有视图时在 onViewCreated 中调用 initData。
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    protected abstract fun initData(savedInstanceState: Bundle?)

    /**
     * 返回 true 表示已处理返回键，BaseActivity 不再执行默认返回
     */
    open fun onBackPressed(): Boolean = false
}
