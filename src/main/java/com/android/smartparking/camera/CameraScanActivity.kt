/*
 * Shows a full-screen camera preview, returns one result to the caller and then finishes. Camera
 * permission is checked on each resume. When it is missing, CameraVM is asked to request it, and
 * its cameraData flow yields either text for a PermissionDialog or an empty value that opens the
 * camera. A string from the preview callback is returned under "data", with the frame bytes
 * outside query mode. The capture button instead returns a Bitmap tagged TAKE_PICTURE. The preview
 * is removed on pause and attached again on resume.
 */
package com.android.smartparking.camera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.android.common.activity.FullScreenActivity
import com.android.common.dialog.PermissionDialog
import com.android.common.utils.inflate
import com.android.smartparking.databinding.ActivityCameraBinding
import kotlinx.coroutines.launch

/**
 * Camera扫描
 */
class CameraScanActivity : FullScreenActivity() {

    val vm: CameraVM by viewModels()
    /**
     * Kept so onResume can skip a new request while it is showing, and so onPause can cancel it.
     */
    internal var permissionDialog: PermissionDialog? = null

    /**
     * View binding, inflated via reflection; sets the content view on first access
     */
    private val vb: ActivityCameraBinding by inflate()

    /**
     * Null until openCamera first runs.
     */
    var cameraPreview: CameraPreviews? = null
    /**
     * Only the QUERY value changes behaviour: it hides manual entry and returns no image.
     */
    private var type: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        // inflate and set the content view before the base class initializes
        vb
        super.initData(savedInstanceState)
        // A missing extra becomes an empty string, which is treated as a non-query mode.
        type = intent.getStringExtra(TYPE).orEmpty()
        if (QUERY == type) {
            vb.btnManually.visibility = View.GONE
        } else {
            vb.btnManually.visibility = View.VISIBLE
            // Returns "goManually" as data, with no image and no type.
            vb.btnManually.setOnClickListener {
                val resultIntent = Intent()
                resultIntent.putExtra("data", "goManually")
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        vb.btnReturn.setOnClickListener {
            finish()
        }

        vb.btnNoCarCard.setOnClickListener {
            // Passes null when no preview has been created yet.
            vm.takePicture(cameraPreview?.camera)
        }

        vb.btnFlash.setOnClickListener {
            cameraPreview?.toggleFlash()
        }

        // Both collectors stay suspended while the activity is below the started state.
        lifecycleScope.launchWhenStarted {
            launch {
                vm.cameraData.collect {
                    // A non-empty value becomes the dialog's content, and an empty value opens the
                    // camera.
                    if (it.isNotEmpty()) {
                        permissionDialog = PermissionDialog(this@CameraScanActivity, it)
                        permissionDialog?.show()
                    } else {
                        openCamera()
                    }
                }
            }
            launch {
                vm.takePictureData.collect {
                    val resultIntent = Intent()
                    resultIntent.putExtra(TYPE, TAKE_PICTURE)
                    resultIntent.putExtra("data", "")
                    val bundle = Bundle()
                    // The captured Bitmap goes under "img", with an empty "data" string so callers
                    // can tell this path apart by TYPE.
                    bundle.putBinder("img", BitmapDataBinder(it))
                    resultIntent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }
    }

    fun openCamera() {
        // onResume and the permission result may both call this: a preview still attached stays
        if (cameraPreview?.parent != null) return
        cameraPreview = CameraPreviews(this).apply {
            setNumberCallBack { s, bs, w, h ->
                val resultIntent = Intent()
                resultIntent.putExtra("data", s)
                // Query callers get the string and TYPE only. Other callers also get the frame
                // bytes and size, and bs must be non-null there or the !! throws.
                if (QUERY == type) {
                    resultIntent.putExtra(TYPE, type)
                } else {
                    val bundle = Bundle()
                    bundle.putBinder("img", BitmapByteBinder(bs!!, w, h))
                    resultIntent.putExtras(bundle)
                }
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        // onPause removes it, so the next resume builds a new one.
        vb.frContainer.addView(cameraPreview)
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Requests permission when there is no dialog or it is not showing, so an open dialog
            // is never stacked with another request.
            if (permissionDialog?.isShowing == false || permissionDialog == null) {
                vm.requestCameraPermission()
            }
        } else {
            openCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelled so that, if permission is still missing, the next resume can request it again
        // and show a fresh dialog.
        permissionDialog?.cancel()
        cameraPreview?.let {
            vb.frContainer.removeView(it)
        }
    }

    override fun getToolbarMenu(): Int = -1

    companion object {
        const val QUERY = "query"
        const val TYPE = "type"
        const val TAKE_PICTURE = "take_picture"
    }
}
