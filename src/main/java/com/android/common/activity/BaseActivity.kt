/*
 * Routes creation into the abstract initData hook and lets any BaseFragment currently attached to
 * the support fragment manager consume a back press before the default behaviour runs.
 */
package com.android.common.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.common.fragment.BaseFragment

abstract class BaseActivity : AppCompatActivity() {
    private val TAG = BaseActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs right after the framework's onCreate, so subclasses do their setup there
        // rather than by overriding onCreate.
        initData(savedInstanceState)
    }

    protected abstract fun initData(savedInstanceState: Bundle?)

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        val size = fragments.size
        // Fragments are asked in the manager's list order, and the first BaseFragment returning
        // true ends the press, so later fragments and super.onBackPressed are skipped.
        for (i in 0 until size) {
            if (fragments[i] is BaseFragment) {
                if ((fragments[i] as BaseFragment).onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }

    companion object {
        const val ACTIVE = "active"
    }
}
