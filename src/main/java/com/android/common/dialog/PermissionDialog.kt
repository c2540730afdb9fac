/*
 * Dialog that lists the descriptions of the given permissions and offers a button that opens this
 * app's system settings page. The binding is inflated lazily on first access in init, and the
 * click handlers are wired at that point. Each permission gets its own TextView with a dot icon,
 * added to a container that is cleared first.
 */
package com.android.common.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.TextView
import com.android.common.R
import com.android.common.databinding.DialogPermissionBinding
import com.android.common.utils.AppUtil
import com.android.common.utils.DensityUtils

class PermissionDialog(context: Context, permissions: List<String>) : BaseDialog(context) {

    private val vb by lazy {
        DialogPermissionBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            // Cancels first and then starts the application-details settings screen for this
            // package.
            textSettings.setOnClickListener { _ ->
                cancel()
                context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // Builds a package URI for this app, which the details-settings intent
                            // uses to pick which app to show.
                            data = Uri.parse("package:${context.packageName ?: ""}")
                        })
            }
            textCancel.setOnClickListener {
                cancel()
            }
        }
    }

    init {
        setContentView(vb.root)
        setCanceledOnTouchOutside(false)
        // An empty list dismisses right away, so no empty dialog stays up.
        if (permissions.isEmpty()) {
            dismiss()
        } else {
            // Clears the container so that only rows for the passed permissions remain.
            vb.liPermission.removeAllViews()
            permissions.forEach { permission ->
                vb.liPermission.addView(getPermissionText().also {
                    it.text = AppUtil.getPermissionDesc(permission)// 更新文字
                })
            }
        }
    }

    private fun getPermissionText(): TextView {
        val view = TextView(context)
        view.let {
            // setCompoundDrawables uses the bounds as given, so the icon must be sized explicitly,
            // here to a 10dp square.
            it.setCompoundDrawables(it.context.resources.getDrawable(R.drawable.ic_point, null).apply {
                setBounds(0, 0, DensityUtils.dp2px(10f).toInt(), DensityUtils.dp2px(10f).toInt())
            }, null, null, null)
            it.compoundDrawablePadding = DensityUtils.dp2px(10f).toInt()
            it.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            it.setTextAppearance(R.style.text_order_detail_style)
            // Indents each row by 30dp on the left and separates rows with 10dp of bottom padding.
            it.setPadding(DensityUtils.dp2px(30f).toInt(), 0, 0, DensityUtils.dp2px(10f).toInt())
        }
        return view
    }
}
