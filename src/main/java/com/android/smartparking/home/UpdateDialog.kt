/*
 * Runs an in-app update by swapping three content views in one dialog: release info, download
 * progress and failure. showUpdateInfo stores the download details and shows the info view.
 * Tapping update switches to the progress view and asks the caller, through infoCallback, to start
 * downloading. The caller reports back through setProgress. Install goes ahead only when the file
 * passes the MD5 check, and each cancel button passes control on through goNextCallback.
 */
package com.android.smartparking.home

import android.content.Context
import android.view.View
import com.android.common.R
import com.android.common.databinding.DialogUpdateBinding
import com.android.common.databinding.DialogUpdateFailBinding
import com.android.common.databinding.DialogUpdateProgressBinding
import com.android.common.dialog.BaseDialog
import com.android.smartparking.utils.FileStorageHelper
import java.io.File
import java.security.MessageDigest

/**
 * @desc 检查更新弹窗
 */
class UpdateDialog(context: Context) : BaseDialog(context) {

    /**
     * Called with the stored url and fileName whenever a download should start, both from the
     * update button and from retry.
     */
    var infoCallback: ((url: String, fileName: String) -> Unit)? = null
    var goInstallCallback: ((file: File) -> Unit)? = null
    var goNextCallback: (() -> Unit)? = null
    /**
     * Empty until showUpdateInfo fills them; later steps read these fields, so that call must come
     * first.
     */
    private var url = ""
    private var fileName = ""
    private var md5 = ""
    private var intro = ""

    private val upInfo by lazy {
        DialogUpdateBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            textUpdate.setOnClickListener {
                upProgress.textUpdateInfo.text = context.getString(R.string.update_content) + intro
                setContentView(upProgress.root)
                infoCallback?.invoke(url, fileName)
            }
            textCancel.setOnClickListener {
                cancel()
                goNextCallback?.invoke()
            }
        }
    }

    private val upProgress by lazy {
        DialogUpdateProgressBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            textInstall.setOnClickListener {
                // Looks in the same directory and under the same fileName that setProgress(100)
                // uses for the finished download.
                val apk = File(FileStorageHelper(context).getBestStorageDirectory(), fileName)
                if (matchesMd5(apk)) {
                    goInstallCallback?.invoke(apk)
                } else {
                    showFailApk()
                }
            }
            textCancel.setOnClickListener {
                cancel()
                goNextCallback?.invoke()
            }
        }
    }

    private val upFail by lazy {
        DialogUpdateFailBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            textRetry.setOnClickListener {
                setContentView(upProgress.root)
                infoCallback?.invoke(url, fileName)
            }
            textCancel.setOnClickListener {
                cancel()
                goNextCallback?.invoke()
            }
        }
    }

    init {
        super.setCanceledOnTouchOutside(false)
    }

    fun showUpdateInfo(url: String, intro: String, fileName: String, md5: String) {
        this.url = url
        this.intro = intro
        this.fileName = fileName
        this.md5 = md5
        setContentView(upInfo.root)
        upInfo.textUpdateInfo.text = context.getString(R.string.update_content) + intro
        show()
    }

    /**
     * For example, 42 sets the label to the progress text plus "42%". A value of -1 switches to
     * the failure view, and 100 switches to the finished view.
     */
    fun setProgress(progress: Int) {
        when (progress) {
            -1 -> {
                showFailApk()
            }
            100 -> {
                showSuccApk(File(FileStorageHelper(context).getBestStorageDirectory(), fileName), intro)
            }
            else -> {
                upProgress.textUpdateProgress.text =
                    context.getString(R.string.update_progress) + progress.toString() + "%"
            }
        }
    }

    fun showSuccApk(file: File, intro: String) {
        upProgress.apply {
            textUpdateTitle.text = context.getString(R.string.download_succ)
            textUpdateInfo.text = context.getString(R.string.update_content) + intro
            textUpdateProgress.text = context.getString(R.string.update_progress) + "100%"
            textInstall.visibility = View.VISIBLE
            // Replaces the listener set at inflation, so a verified install now also dismisses the
            // dialog before handing the file over.
            textInstall.setOnClickListener {
                if (matchesMd5(file)) {
                    this@UpdateDialog.dismiss()
                    goInstallCallback?.invoke(file)
                } else {
                    showFailApk()
                }
            }
            textCancel.setOnClickListener {
                goNextCallback?.invoke()
            }
        }
        setContentView(upProgress.root)
        // The download may finish after the dialog was closed; in that case this reopens it on the
        // finished view.
        if (!isShowing) {
            show()
        }
    }

    private fun matchesMd5(file: File): Boolean {
        // A blank expected hash skips the check and accepts any file, even a missing one.
        if (md5.isBlank()) return true
        if (!file.isFile) return false
        val digest = MessageDigest.getInstance("MD5")
        // Reads in 8 KB chunks, so large packages are hashed without loading them whole into
        // memory.
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 32-character string that is
        // compared case-insensitively with the trimmed expected value.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // 校验不符的安装包删掉，重试时从头下载，而不是从它的末尾续传
        return actual.equals(md5.trim(), ignoreCase = true).also { if (!it) file.delete() }
    }

    private fun showFailApk() {
        setContentView(upFail.root)
        if (!isShowing) {
            show()
        }
    }
}
