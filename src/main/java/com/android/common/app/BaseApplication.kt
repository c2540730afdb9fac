/*
 * Sets up a global context, MMKV storage and the HyperLPR3 recognizer at start, then tracks
 * activities through lifecycle callbacks. A count of started activities marks foreground (count
 * reaches 1) and background (count drops to 0 or below). At those points it calls the overridable
 * appForeground/appBackground hooks with the last resumed BaseActivity, if that activity is still
 * alive.
 */
package com.android.common.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.android.common.activity.BaseActivity
import com.android.common.utils.DensityUtils
import com.hyperai.hyperlpr3.HyperLPR3
import com.hyperai.hyperlpr3.bean.HyperLPRParameter
import com.tencent.mmkv.MMKV

open class BaseApplication : Application() {
    open fun appBackground(activity: BaseActivity) {
        //APP切换到后台运行
    }

    open fun appForeground(activity: BaseActivity) {
        //APP恢复到前台运行
    }

    companion object {
        val TAG = BaseApplication::class.java.simpleName
        /**
         * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
        private var currentActivity: BaseActivity? = null
        var activityCount = 0

        @JvmStatic
        fun setCurrentActivity(currentActivity: BaseActivity?) {
            BaseApplication.currentActivity = currentActivity
        }

        @JvmStatic
        fun getCurrentActivity(): BaseActivity? {
            // A finishing or destroyed activity yields null, so neither hook receives an activity
            // that is going away.
            return if (currentActivity == null || currentActivity!!.isFinishing || currentActivity!!.isDestroyed) {
                null
            } else {
                currentActivity
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        registerActivityInfo()
        MMKV.initialize(this)
        val parameter=HyperLPRParameter().setDetLevel(0).setMaxNum(1).setRecConfidenceThreshold(0.85F)
        HyperLPR3.getInstance().init(this, parameter )
    }

    private fun registerActivityInfo() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Applied to every created activity, whether or not it extends BaseActivity.
                DensityUtils.setDensity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                activityCount++
                if (activityCount == 1) {
                    // onActivityStarted fires before onActivityResumed, so this is the activity
                    // resumed before going to the background. On a cold start none has resumed
                    // yet, so it is null and no hook runs.
                    val activity = getCurrentActivity()
                    if (activity != null) {
                        appForeground(activity)
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // An activity that is not a BaseActivity sets this to null through as?, which
                // suppresses the hooks until a BaseActivity resumes.
                currentActivity = activity as? BaseActivity
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                activityCount--
                if (activityCount <= 0) {
                    // Example: with one started activity, its stop moves the count from 1 to 0,
                    // and the still-alive last resumed activity goes to appBackground.
                    val activity = getCurrentActivity()
                    if (activity != null) {
                        appBackground(activity)
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
