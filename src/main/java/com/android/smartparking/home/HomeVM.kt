/*
 * Turns camera captures and camera frames into base64 JPEG data URIs, sends Bluetooth print jobs,
 * reports download progress and checks for app updates. Every result goes out through the shared
 * flows declared at the top, which the screen collects. Work starts on viewModelScope, so it is
 * cancelled when the ViewModel is cleared. Image work runs on Dispatchers.IO. A MutableSharedFlow
 * created with no arguments has no replay or buffer, so a value emitted while nothing is
 * collecting is dropped.
 */
package com.android.smartparking.home

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.lifecycle.viewModelScope

import com.android.common.app.BaseApplication
import com.android.common.datas.UpdateResult
import com.android.common.dialog.PermissionDialog
import com.android.common.fragment.PSFragment
import com.android.common.network.ApiException
import com.android.common.repository.AppRepository
import com.android.common.utils.AppUtil
import com.android.common.utils.acontext
import com.android.common.utils.doPhoto
import com.android.common.utils.DownLoadManager
import com.android.common.utils.requstPermissions
import com.android.common.viewmodel.EmptyViewModel
import com.android.smartparking.CoreApplication
import com.android.smartparking.utils.AppLogger
import com.android.smartparking.utils.FileStorageHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.brirotra.library.logging.Logcat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Vector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch

class HomeVM : EmptyViewModel() {
    /**
     * Receives either a "data:image/jpeg;base64,..." string from bitmapToBase64 or a string
     * starting with "error:" when encoding throws.
     */
    val cameraData = MutableSharedFlow<String>()
    /**
     * Same format as cameraData, filled by plateBitmapToBase64 from camera frames or taken
     * pictures.
     */
    val plateData = MutableSharedFlow<String>()
    /**
     * Carries -1 on a failed download, the percentage during progress, and 100 once the download
     * finishes.
     */
    val progressResult = MutableSharedFlow<Int>()
    val updateResult = MutableSharedFlow<UpdateResult>()
    /**
     * Emitted when a fully downloaded, MD5-matching package for a newer version is already on
     * disk, so it can be installed without downloading again.
     */
    val succApk = MutableSharedFlow<UpdateResult.CheckData>()
    /**
     * An empty string means nothing to update (already current, or a null result). A non-empty
     * string is an error message.
     */
    val checkFailed = MutableSharedFlow<String>()

    /** 打开相机 */
    fun goCameraActivity() {
        AppLogger.userAction("HomeVM", "相机活动", "用户请求打开相机")
        viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            // The permission request runs on Main. result lists the permissions that were not
            // granted, so an empty array means all were granted.
            var result = withContext(Dispatchers.Main){
                requstPermissions(arrayOf(Manifest.permission.CAMERA))
            }
            if (result.isNotEmpty()) {
                AppLogger.w("HomeVM", "相机权限请求失败，缺少权限: ${result.joinToString()}")
                BaseApplication.getCurrentActivity()?.let { PermissionDialog(it,result).show() }
                return@launch
            }else{
                AppLogger.i("HomeVM", "相机权限检查通过")
                // The URI passed to this callback is handed to getPhotoBase64, which decodes it
                // and ends in an emission on cameraData.
                doPhoto(PSFragment.TAKE_PICTURE){ uri ->
                    AppLogger.i("HomeVM", "相机拍照完成，照片URI: $uri")
                    getPhotoBase64(uri)
                }

            }
            // Only reached when the permission was granted, because the denied branch returns from
            // the coroutine first.
            val loadTime = System.currentTimeMillis() - startTime
            AppLogger.performance("HomeVM", "相机权限检查和拍照", loadTime)
        }
    }
    fun getPhotoBase64(uri: Uri){
        // Uses the application context, so the load is not bound to any Activity lifecycle.
        // onLoadFailed is not overridden, so a failed load emits nothing on cameraData.
        Glide.with(BaseApplication.mContext)
            .asBitmap()
            .load(uri)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    resource?.let {
                        bitmapToBase64(resource)
                    }
                }
                // No view holds the bitmap, so there is nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
        })
    }
    /**
     * 将图片压缩为 JPEG 并以 base64 发送到 cameraData，失败时发送错误信息
     *
     * @param bitmap  bitmap对象
     */
    private fun bitmapToBase64(bitmap: Bitmap?) {
        viewModelScope.launch(Dispatchers.IO) {
            var baos: ByteArrayOutputStream? = null
            try {
                // A null or recycled bitmap ends the coroutine without emitting anything. The
                // finally block still runs with baos null.
                if (bitmap == null || bitmap.isRecycled) {
                    return@launch
                }
                baos = ByteArrayOutputStream()
                // JPEG quality 50 keeps the camera image small. Plate images use quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                baos.flush()
                val bitmapBytes = baos.toByteArray()
                val base64 = android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.NO_WRAP)
                cameraData.emit("data:image/jpeg;base64,$base64")
            } catch (e: Exception) {
                Logcat.e("Bitmap processing failed", e)
                cameraData.emit("error:图片处理失败")
            } finally {
                // 安全关闭资源
                baos?.let {
                    try { it.close() } catch (e: IOException) {
                        Logcat.e("Stream close failed", e)
                    }
                }
            }
        }
    }
    /**
     * byteArray must be an NV21 frame whose size matches imgWidth × imgHeight. Example: a 1280×720
     * frame is encoded as a quality-100 JPEG, decoded at a quarter size as 320×180 in RGB_565, and
     * rotated 90° to 180×320 before encoding.
     */
    fun getPlateBitmap( byteArray: ByteArray, imgWidth: Int, imgHeight: Int){
        viewModelScope.launch (Dispatchers.IO){
            val image = YuvImage(byteArray, ImageFormat.NV21, imgWidth, imgHeight, null)
            // 输出流
            var baos = ByteArrayOutputStream()
            // 把nv21格式的图片存入baos中，然后压缩成jpeg
            image.compressToJpeg(Rect(0, 0, imgWidth, imgHeight), 100, baos)
            // 读取jpeg数据
            var jpegBytes = baos.toByteArray()
            val options = BitmapFactory.Options().apply {
                // inSampleSize 4 divides each dimension by 4, so the decoder allocates one
                // sixteenth of the pixels.
                inSampleSize = 4
                inPreferredConfig = Bitmap.Config.RGB_565 }
            val bitMap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
            val bitmap = rotaingImageView(90f,bitMap)
            //拿到图片的base64
            plateBitmapToBase64(bitmap)
        }
    }
    /**
     * Scales both sides by 0.1 and filters the result. Example: a 4000×3000 picture becomes
     * 400×300 before it is encoded to plateData.
     */
    fun getTakePictureBitmap(bitmap: Bitmap) {
        viewModelScope.launch (Dispatchers.IO){
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            // 取得想要缩放的matrix参数
            val matrix = Matrix()
            matrix.setScale(0.1f, 0.1f)
            // 缩放bitmap
            val createBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                width,
                height,
                matrix,
                true
            )
            plateBitmapToBase64(createBitmap)
        }

    }
    //拿到图片的base64
    fun plateBitmapToBase64(bitmap: Bitmap?) {
        // A null bitmap emits nothing. Each call starts its own coroutine, so results from calls
        // made close together may reach plateData in any order.
        viewModelScope.launch(Dispatchers.IO) {
            var baos: ByteArrayOutputStream? = null
            try {
                if (bitmap != null) {
                    baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    baos.flush()
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the compressed bytes after this.
                    baos.close()
                    var bitmapBytes = baos.toByteArray()
                    val result = android.util.Base64.encodeToString(
                        bitmapBytes,
                        android.util.Base64.NO_WRAP
                    )
                    plateData.emit("data:image/jpeg;base64,$result")
                }
            } catch (e: IOException) {
                // Only an IOException becomes an "error:" message on plateData.
                plateData.emit("error:${e.message}")
            } finally {
                // Flushing or closing the stream a second time is harmless. Any IOException from
                // it is sent to plateData as an "error:" message.
                try {
                    baos?.flush()
                    baos?.close()
                } catch (e: IOException) {
                    plateData.emit("error:${e.message}")
                }
            }
        }
    }
    /**
     * Rotates around the origin. createBitmap with the matrix sizes the output to the rotated
     * bounds, so a 90° turn swaps width and height. Example: 320×180 becomes 180×320.
     */
    fun rotaingImageView(angle: Float, bitmap: Bitmap): Bitmap {
        //旋转图片 动作
        val matrix = Matrix()
        matrix.postRotate(angle)
        // 创建新的图片
        return Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height, matrix, true
        )
    }
    /**
     * Prints to the device address held in CoreApplication.selectMac. Only a RuntimeException
     * shows a toast and calls failCallback, both on Main. Every error, RuntimeException or not,
     * also has its stack trace printed.
     */
    fun blueToothPrint(json:String,failCallback: () -> Unit) {
        Logcat.d("----->  in blueToothPrint")
        viewModelScope.launch (Dispatchers.IO) {
            Logcat.d("----->  in blueToothPrint----->")
            AppRepository.blueToothPrint(json, CoreApplication.selectMac)
                .catch {
                    if (it is RuntimeException) {
                        withContext(Dispatchers.Main) {
                            it.message?.let { error -> AppUtil.toastS(error) }
                            failCallback()
                        }

                    }
                    it.printStackTrace()
                }
                .collect {
                    // Each item's command bytes are forwarded to printFlow. emit suspends until
                    // current collectors take the value, so a slow collector holds up the print
                    // stream.
                    printFlow.emit(it.command)
                }
        }
    }
    /**
     * Created on first access, either from blueToothPrint or from a collector. The default lazy
     * mode is synchronized, so both callers get the same instance.
     */
    val printFlow: MutableSharedFlow<Vector<Byte>> by lazy {
        MutableSharedFlow()
    }
    fun downLoadFile(url:String, file:String){
        AppLogger.i("HomeVM", "开始下载文件，URL: $url, 文件名: $file")
        viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            // Each callback records the time since the call started, and onError and onSuccess
            // also log it as performance data. The callbacks emit into progressResult, so they
            // must be able to suspend.
            DownLoadManager.downLoad(url,
                file,
                onError = {
                    val loadTime = System.currentTimeMillis() - startTime
                    AppLogger.e("HomeVM", "文件下载失败", it)
                    AppLogger.performance("HomeVM", "文件下载失败", loadTime)
                    progressResult.emit(-1)
                },
                onProcess = { curr, total, pos ->
                    AppLogger.d("HomeVM", "下载进度: ${pos}%, 已下载: $curr/$total bytes")
                    progressResult.emit(pos)
                },
                onSuccess = {
                    val loadTime = System.currentTimeMillis() - startTime
                    AppLogger.i("HomeVM", "文件下载成功，文件名: $file")
                    AppLogger.performance("HomeVM", "文件下载完成", loadTime)
                    progressResult.emit(100)
                })
        }
    }
    fun getApkVersion(){
        AppLogger.i("HomeVM", "开始检查应用更新")
        viewModelScope.launch {
            try {
                // The catch operator only handles errors thrown upstream by the repository flow.
                // An exception inside collect, such as a null data reaching the !! operator, falls
                // through to the outer try.
                AppRepository.getApkVersion()
                    .catch {
                        AppLogger.e("HomeVM", "应用更新检查失败", it)
                        if (it is ApiException){
                            // An ApiException reports its msg field. Other errors report message,
                            // or a fixed text when message is null.
                            checkFailed.emit(it.msg)
                        }else{
                            checkFailed.emit(it.message?:"未知错误")
                        }
                    }
                    .collect {
                        if (it != null) {
                            //本地已下载的更新包
                            val path = FileStorageHelper(acontext).getBestStorageDirectory()
                            val file = File("$path/${it.data!!.fileName}")
                            AppLogger.i("HomeVM", "检查更新文件: ${file.absolutePath}")
                            // A package is reused only if it lies under the storage directory,
                            // exists, has an MD5 equal to fileMd5 ignoring case, and is newer.
                            // Example: local 12, server 13, with a matching file, goes to succApk.
                            // A mismatched MD5 goes to updateResult. Server 12 goes to
                            // checkFailed("").
                            if (isInsideDir(File("$path"), file) && file.exists() && AppUtil.getFileMD5(file).equals(it.data!!.fileMd5, true) && AppUtil.getVersionCode() < it.data!!.versionCode){
                                AppLogger.i("HomeVM", "发现已下载的更新包: ${it.data!!.fileName}")
                                succApk.emit(it.data!!)
                            } else if (AppUtil.getVersionCode() < it.data!!.versionCode){
                                AppLogger.i("HomeVM", "发现新版本: ${it.data!!.versionCode}")
                                updateResult.emit(it)
                            } else {
                                AppLogger.i("HomeVM", "当前已是最新版本")
                                checkFailed.emit("")
                            }
                        } else {
                            AppLogger.w("HomeVM", "应用更新检查返回空结果")
                            checkFailed.emit("")
                        }
                    }
            } catch (e: Exception) {
                AppLogger.e("HomeVM", "应用更新检查异常", e)
                checkFailed.emit("更新检查异常: ${e.message}")
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a fileName such as
     * "../x.apk" fails the check. The trailing separator stops "/a/apk" from matching
     * "/a/apkOther/x". canonicalPath can throw IOException.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath.trimEnd(File.separatorChar) + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

}
