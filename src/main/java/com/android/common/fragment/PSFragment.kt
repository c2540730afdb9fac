/*
 * Runs permission requests, camera capture and gallery picking through activity-result launchers,
 * and passes each outcome to a callback the caller supplied. Each public method saves its callback
 * in a field before launching, so the result lambda calls whichever callback was saved last. The
 * launchers are registered in field initializers, during fragment construction, as
 * registerForActivityResult requires.
 */
package com.android.common.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.launch
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.content.contentValuesOf
import com.android.common.utils.acontext
import java.io.File

class PSFragment : BaseFragment(0) {

    companion object {
        const val TAKE_PICTURE = 0 //拍照
        const val SELECT_PHOTO = 1 //相册选取

        @JvmStatic
        val TAG = "PSFragment"
    }

    /**
     * Shared by the camera and gallery launchers; each doPhoto call replaces it.
     */
    private var photoCallBack: ((Uri) -> Unit)? = null
    private var permissionCallBack: ((List<String>) -> Unit)? = null//权限回调的方法
    private var needPermissions: Array<String>? = null//最近一次请求的权限

    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Collects only the denied permissions, so an empty list means every requested
            // permission was granted; e.g. asking for CAMERA and RECORD_AUDIO with only CAMERA
            // refused yields [CAMERA].
            val list = ArrayList<String>()
            it?.entries?.forEach { entry ->
                if (!entry.value) {
                    list.add(entry.key)
                }
            }
            permissionCallBack?.invoke(list)
        }

    //拍照
    private val takePictureLauncher =
        registerForActivityResult(TakePhotoContract()) {
            // A null result means the capture was cancelled, and then the callback is not called.
            it?.let {
                photoCallBack?.invoke(it)
            }

        }

    //选取相册
    private val selectPhotoLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            it?.let {
                photoCallBack?.invoke(it)
            }
        }

    /**
     * 请求权限
     */
    fun requestPermission(
        needPermissions: Array<String>,
        permissionCallBack: ((List<String>) -> Unit)? = null
    ) {
        // An empty request returns before saving the callback, so that callback is never invoked.
        if (needPermissions.isEmpty()) return
        this.permissionCallBack = permissionCallBack
        this.needPermissions = needPermissions
        requestPermissionLauncher.launch(needPermissions)
    }

    /**
     * 拍照
     */
    fun doPhoto(photoAction: Int, photoCallback: ((Uri) -> Unit)) {

        photoCallBack = photoCallback
        // Any action other than the two constants launches nothing, though the callback has
        // already been replaced.
        when (photoAction) {
            TAKE_PICTURE -> {
                takePictureLauncher.launch()
            }

            SELECT_PHOTO -> {
                selectPhotoLauncher.launch("image/*")
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    //构建一个Contract
    inner class TakePhotoContract : ActivityResultContract<Unit, Uri?>() {
        /**
         * Written by createIntent and read by parseResult, so it refers to the most recently
         * started capture.
         */
        var uri: Uri? = null//拍照后返回的图片路径
        override fun createIntent(context: Context, input: Unit): Intent {
            //用时间戳，避免产生重复的图片文件名
            val fileName = "IMG" + System.currentTimeMillis() + ".jpg"
            // On Android Q and later the target is a new MediaStore row under DCIM/crop; on older
            // versions it is a file in the external cache directory, shared through a FileProvider
            // whose authority is the package name plus .file_provider.
            uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValuesOf(
                            MediaStore.MediaColumns.DISPLAY_NAME to fileName,
                            MediaStore.MediaColumns.MIME_TYPE to "image/jpeg",
                            MediaStore.MediaColumns.RELATIVE_PATH to Environment.DIRECTORY_DCIM + "/crop"
                        )
                    )
                }
                else -> {
                    FileProvider.getUriForFile(
                        context,
                        "${acontext.packageName}.file_provider",
                        File(context.externalCacheDir, "/${fileName}")
                    )
                }
            }
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                MediaStore.EXTRA_OUTPUT,
                uri
            )
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // 取消拍照时删掉拍照前插入相册的空记录
            if (Activity.RESULT_OK != resultCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri?.let { acontext.contentResolver.delete(it, null, null) }
            }
            // RESULT_OK returns the Uri saved in createIntent; any other code returns null.
            return if (Activity.RESULT_OK == resultCode) uri else null
        }
    }

}
