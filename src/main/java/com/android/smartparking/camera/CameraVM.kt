package com.android.smartparking.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import androidx.lifecycle.viewModelScope
import com.android.common.repository.AppRepository
import com.android.common.viewmodel.EmptyViewModel
import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class CameraVM : EmptyViewModel() {
    /** 仍被拒绝的相机权限，空列表表示可以打开相机 */
    val cameraData = MutableSharedFlow<List<String>>()

    /** 拍到的照片 */
    val takePictureData = MutableSharedFlow<Bitmap>()

    fun requestCameraPermission() {
        viewModelScope.launch {
            AppRepository.requestCameraPermission().collect { cameraData.emit(it) }
        }
    }

    /** 拍照，解码后的图片发送到 takePictureData；无法解码的数据不发送 */
    @Suppress("DEPRECATION")
    fun takePicture(camera: Camera?) {
        camera?.takePicture(null, null) { data, _ ->
            val bitmap = data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            if (bitmap == null) {
                AppLogger.w("CameraVM", "拍照数据无法解码")
            } else {
                viewModelScope.launch { takePictureData.emit(bitmap) }
            }
        }
    }
}
