package com.android.smartparking.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.android.smartparking.utils.AppLogger
import com.hyperai.hyperlpr3.HyperLPR3
import java.io.IOException

/**
 * 相机预览：打开后置摄像头，每一帧 NV21 数据交给车牌识别，第一次识别到车牌时回调一次
 */
@Suppress("DEPRECATION")
class CameraPreviews(context: Context) : SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {

    var camera: Camera? = null
        private set
    private var numberCallBack: ((plate: String, nv21: ByteArray?, width: Int, height: Int) -> Unit)? = null
    private var previewWidth = 0
    private var previewHeight = 0
    private var recognized = false

    init {
        holder.addCallback(this)
    }

    fun setNumberCallBack(callBack: (plate: String, nv21: ByteArray?, width: Int, height: Int) -> Unit) {
        numberCallBack = callBack
    }

    /** 开关闪光灯（手电筒模式） */
    fun toggleFlash() {
        val cam = camera ?: return
        val parameters = cam.parameters
        parameters.flashMode = if (parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH) {
            Camera.Parameters.FLASH_MODE_OFF
        } else {
            Camera.Parameters.FLASH_MODE_TORCH
        }
        try {
            cam.parameters = parameters
        } catch (e: RuntimeException) {
            AppLogger.e("CameraPreviews", "闪光灯切换失败", e)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val opened = (try {
            Camera.open()
        } catch (e: RuntimeException) {
            AppLogger.e("CameraPreviews", "打开相机失败", e)
            null
        }) ?: return
        camera = opened
        opened.parameters.previewSize.let {
            previewWidth = it.width
            previewHeight = it.height
        }
        opened.setDisplayOrientation(90)
        opened.setPreviewCallback(this)
        opened.startPreview()
    }

    override fun onDetachedFromWindow() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onDetachedFromWindow()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
        } catch (e: IOException) {
            AppLogger.e("CameraPreviews", "设置预览界面失败", e)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (data == null || recognized) return
        val plate = HyperLPR3.getInstance()
            .plateRecognition(data, previewHeight, previewWidth, 90, ImageFormat.NV21)
            ?.firstOrNull()?.code ?: return
        recognized = true
        numberCallBack?.invoke(plate, data, previewWidth, previewHeight)
    }
}
