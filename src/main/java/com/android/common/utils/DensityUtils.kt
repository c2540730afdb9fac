/*
 * Rescales an activity's display metrics so dp sizes fit a 360 dp wide reference screen, and
 * offers dp and px conversion, status bar height and real screen size. setDensity records the
 * app's original density and font scale on its first call and registers a callback that keeps the
 * font scale current; later calls reuse those stored values.
 */
package com.android.common.utils

import android.app.Activity
import android.app.Service
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.android.common.app.BaseApplication.Companion.mContext

object DensityUtils {
    private var appDensity: Float = 0f
    private const val MWIDTH = 360//参考的屏幕宽度
    private var appScaleDensity: Float = 0f

    fun setDensity(activity: Activity) {
        val displayMetrics = getDisplayMetrics()
        // appDensity of 0 marks the first call, so the callback is registered only once.
        if (appDensity == 0f) {
            appDensity = displayMetrics.density
            appScaleDensity = displayMetrics.scaledDensity
            //添加字体变化的监听
             mContext.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        appScaleDensity =  mContext.resources.displayMetrics.scaledDensity
                    }
                }
                override fun onLowMemory() {}
            })
        }
        // Integer division: a 1080 px wide screen gives 3 (densityDpi 480), while 1000 px gives 2.
        var targetDensity = (displayMetrics.widthPixels / MWIDTH) //取宽
        // Keeps the user's font scale: original density 2.75 and scaledDensity 3.3 give 3 × 1.2 =
        // 3.6.
        var targetScaleDensity = targetDensity * (appScaleDensity / appDensity)
        val metrics = activity.resources.displayMetrics
        metrics.density = targetDensity.toFloat()//dp比例
        metrics.scaledDensity=targetScaleDensity//文字字号比例
        metrics.densityDpi = targetDensity * 160
    }

    fun getDisplayMetrics(): DisplayMetrics {
        return mContext.resources.displayMetrics
    }

    fun dp2px(dpValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue, Resources.getSystem().displayMetrics
        )
    }

    /**
     * Uses the system density, so 90 px at density 3 gives 30.
     */
    fun px2dp(dpValue: Float): Float {
        return dpValue / Resources.getSystem().displayMetrics.density
    }

    fun getStatueBarHeight(): Int {
        var result = 0
        // Looks up the framework dimen by name; returns 0 when it is not found.
        val resourceId: Int = acontext.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = acontext.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun getScreenWidth(): Int {
        val display = mContext.getSystemService(Service.WINDOW_SERVICE) as WindowManager
        val outPoint = Point()
        // The real size includes system decorations such as the navigation bar; if the display is
        // null the point stays at 0.
        display?.defaultDisplay?.getRealSize(outPoint)
        return outPoint.x
    }

    fun getScreenHeight(): Int {
        val display = mContext.getSystemService(Service.WINDOW_SERVICE) as WindowManager
        val outPoint = Point()
        display?.defaultDisplay?.getRealSize(outPoint)
        return outPoint.y
    }
}
