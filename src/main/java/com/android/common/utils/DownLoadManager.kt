/*
 * Downloads a URL into a file under a chosen storage directory and resumes from any bytes already
 * on disk; it also offers a coroutine wrapper that runs work with an optional loading dialog, and
 * a suspending adapter for Retrofit calls. In downLoad, a flow running on Dispatchers.IO does all
 * file and network work and emits DownResult values. The collector runs in the caller's context
 * and turns each value into the matching callback. Failures inside the flow are emitted as
 * DOWNLOAD_ERROR instead of being thrown, so callers learn of them only through onError.
 */
package com.android.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import com.android.common.app.BaseApplication
import com.android.common.dialog.LoadingDialog
import com.android.common.network.AppNetwork
import com.brirotra.library.logging.Logcat
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * 基于协程的下载管理类
 */
object DownLoadManager {

    /**
     * 开始下载方法
     * @param url 下载地址
     * @param outFile 输出文件路径
     * @param onError 错误回调
     * @param onProcess 进度回调(当前长度, 总长度, 进度百分比)
     * @param onSuccess 下载成功回调
     */
    suspend fun downLoad(
        url: String,
        outFile: String,
        onError: suspend (Throwable) -> Unit = {},
        onProcess: suspend (currentLength: Int, contentLength: Long, progress: Int) -> Unit = { _, _, _ -> },
        onSuccess: suspend (file: String) -> Unit = {},
    ) {
        // 使用协程Flow实现文件下载
        flow<DownResult> {
                // 声明需要关闭的资源
                var inputStream: InputStream? = null
                // These stay null until the try block opens them, so closeStreams in finally can
                // run at any point of failure and closes only what was opened.
                var bufferedInputStream: BufferedInputStream? = null
                var randomAccessFile: RandomAccessFile? = null

                // 关闭所有流的辅助函数
                fun closeStreams() {
                    // The buffered wrapper is closed before the file and the raw body stream; a
                    // closing exception is only logged, so it never replaces the download result.
                    try {
                        bufferedInputStream?.close()
                        randomAccessFile?.close()
                        inputStream?.close()
                    } catch (e: Exception) {
                        Logcat.e("DownLoadManager", "关闭流失败: ${e.message}")
                    }
                }

                try {
                    // 获取下载目录
                    val rootFile = getDownloadDirectory() ?: throw RuntimeException("下载目录无法访问")
                    
                    // 确保下载目录存在并可写
                    if (!rootFile.exists()) {
                        val created = rootFile.mkdirs()
                        if (!created) {
                            throw RuntimeException("无法创建下载目录: ${rootFile.absolutePath}")
                        }
                    }
                    
                    if (!rootFile.canWrite()) {
                        throw RuntimeException("下载目录不可写: ${rootFile.absolutePath}")
                    }
                    
                    val f = File(rootFile, outFile)
                    // Canonical paths resolve "..", so a name such as "../x" that lands outside
                    // rootFile is rejected; the added separator also stops a sibling like
                    // "Download2" from matching a root named "Download".
                    if (!f.canonicalPath.startsWith(rootFile.canonicalPath + File.separator)) throw RuntimeException("文件名无效: $outFile")

                    Logcat.i("DownLoadManager", "开始下载文件: $url -> ${f.absolutePath}")

                    // 确保父目录存在
                    val parentDir = f.parentFile
                    if (parentDir != null && !parentDir.exists()) {
                        val created = parentDir.mkdirs()
                        if (!created) {
                            throw RuntimeException("无法创建父目录: ${parentDir.absolutePath}")
                        }
                    }

                    // The bytes already on disk become the resume offset; for example, a 1024-byte
                    // partial file requests "bytes=1024-", which is the remainder from byte 1024
                    // on.
                    val alreadyDownloadLength = if (f.exists()) f.length() else 0L
                    Logcat.d("DownLoadManager", "文件已存在大小: $alreadyDownloadLength bytes")

                    val response = AppNetwork.downLoadFile("bytes=$alreadyDownloadLength-", url)
                    // A reply with no body is turned into an HttpException that carries the
                    // response, so it reaches the catch below like any other failure.
                    val responseBody: ResponseBody = response.body() ?: throw HttpException(response)
                    // For a 206 reply this is the length of the remaining part only, not of the
                    // whole file; OkHttp returns -1 when the length is unknown.
                    val contentLength = responseBody.contentLength()
                    Logcat.d("DownLoadManager", "服务器文件大小: $contentLength bytes")

                    inputStream = responseBody.byteStream()
                    // Mode "rwd" makes every write to the file content reach the storage device
                    // synchronously.
                    randomAccessFile = RandomAccessFile(f, "rwd")
                    // Writing starts at the old end of the file only if the server honours the
                    // Range header (206); a full response (200) replaces the old bytes.
                    val start = if (response.code() == 206) alreadyDownloadLength else 0L
                    // setLength cuts off anything past start. For 206 it keeps exactly the
                    // already-downloaded prefix; for 200 it empties the file so no stale bytes
                    // remain after the new content.
                    randomAccessFile.setLength(start)
                    randomAccessFile.seek(start)

                    bufferedInputStream = BufferedInputStream(inputStream, 8192)
                    val buffer = ByteArray(8192)
                    var len: Int
                    // 本次请求已接收的字节数
                    var currentLength = 0

                    // read returns -1 at end of stream; each chunk of up to 8192 bytes is written
                    // at the file position, which advances from start.
                    while (bufferedInputStream.read(buffer).also { len = it } != -1) {
                        randomAccessFile.write(buffer, 0, len)
                        currentLength += len

                        // 发送进度更新
                        val progress =
                            ((currentLength * 1.0f / contentLength) * 100).toInt()
                        // Progress is measured against this response only: with 4096 of 16384
                        // bytes received, 4096/16384*100 gives 25. After a resume it counts the
                        // remaining part, not the whole file.
                        emit(
                            DownResult(
                                DownResult.DOWNLOAD_PROCESS,
                                currentLength,
                                contentLength,
                                progress
                            )
                        )
                    }

                    Logcat.i("DownLoadManager", "文件下载完成: ${f.absolutePath}, 大小: ${f.length()} bytes")
                    // Success is emitted only after the loop reaches end of stream without an
                    // exception.
                    emit(DownResult(DownResult.DOWNLOAD_SUCCESS))
                } catch (e: Exception) {
                    // 记录详细的错误信息
                    Logcat.e("DownLoadManager", "下载失败: $url")
                    Logcat.e("DownLoadManager", "异常详情: ${e.message}")
                    
                    // The URL, target name, exception type, message and stack trace are gathered
                    // into one log entry.
                    val errorDetails = buildString {
                        append("下载URL: $url\n")
                        append("目标文件: $outFile\n")
                        append("错误类型: ${e.javaClass.simpleName}\n")
                        append("错误消息: ${e.message}\n")
                        append("堆栈跟踪: ${Log.getStackTraceString(e)}")
                    }
                    Logcat.e("DownLoadManager", "详细错误信息: $errorDetails")
                    
                    // The exception travels inside the result so the collector can call onError;
                    // downLoad itself then returns normally.
                    emit(DownResult(DownResult.DOWNLOAD_ERROR, exception = e))
                } finally {
                    // 关闭所有流
                    closeStreams()
                }
            }
            .flowOn(Dispatchers.IO) // 在IO线程执行
            .collect { result ->
                when (result.status) {
                    DownResult.DOWNLOAD_PROCESS ->
                        onProcess(result.currentLength, result.contentLength, result.progress)

                    // onSuccess receives outFile as it was passed in, which is the name relative
                    // to the download directory, not the resolved absolute path.
                    DownResult.DOWNLOAD_SUCCESS -> onSuccess(outFile)
                    // exception is set on every DOWNLOAD_ERROR result emitted above, so the !!
                    // holds for them.
                    DownResult.DOWNLOAD_ERROR -> onError(result.exception!!)
                }
            }
    }

    /**
     * 获取下载目录
     * 优先使用FileStorageHelper获取最佳存储目录
     */
    private fun getDownloadDirectory(): File? {
        val context = acontext
        return try {
            // 通过反射加载FileStorageHelper
            val fileStorageHelperClass = Class.forName("com.android.smartparking.utils.FileStorageHelper")
            val helperInstance = fileStorageHelperClass.getConstructor(Context::class.java).newInstance(context)
            val getBestStorageDirMethod = fileStorageHelperClass.getMethod("getBestStorageDirectory")
            getBestStorageDirMethod.invoke(helperInstance) as File
        } catch (e: Exception) {
            Logcat.w("DownLoadManager", "FileStorageHelper不可用，使用原有逻辑: ${e.message}")
            // 回退到原有逻辑
            if (hasStoragePermission(context)) {
                // With permission, the public Downloads directory is used; otherwise the
                // app-specific external directory is used, which can be null when external storage
                // is unavailable, and downLoad turns that null into an error.
                val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                Logcat.i("DownLoadManager", "使用公共下载目录: ${downloadDir.absolutePath}")
                downloadDir
            } else {
                Logcat.w("DownLoadManager", "没有存储权限，使用应用私有目录")
                context.getExternalFilesDir("downloads")
            }
        }
    }

    /**
     * 检查是否有存储权限
     */
    private fun hasStoragePermission(context: Context): Boolean {
        // On Android 13 and later the check is READ_MEDIA_IMAGES. On 11 and 12 the result is true
        // without any check, and below 11 it depends on WRITE_EXTERNAL_STORAGE.
        val readPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 使用新的媒体权限
            ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
        } else {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) || 
            (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        }
        return readPermission
    }

    /**
     * 下载结果数据类
     */
    class DownResult(
        val status: Int,
        val currentLength: Int = 0,
        val contentLength: Long = 0,
        val progress: Int = 0,
        val file: String = "",
        val exception: Exception? = null
    ) {
        /**
         * These are the status codes for DownResult.status; the collector in downLoad maps each
         * one to exactly one callback.
         */
        companion object {
            const val DOWNLOAD_PROCESS = 0
            const val DOWNLOAD_SUCCESS = 1
            const val DOWNLOAD_ERROR = 2
        }
    }
}

/**
 * 在 [context] 上执行 [block]，结果作为 Flow 的唯一值发出；异常原样交给调用方的 catch。
 *
 * @param showLoading 执行期间在当前 Activity 上显示 LoadingDialog（主线程显示，结束后关闭）；没有当前 Activity 时不显示
 * @param checkNetwork 执行前检查网络，无可用网络时抛出 RuntimeException
 * @param logError 失败时先用 Logcat 记录异常，再交给调用方
 */
fun <T> fire2(
    context: CoroutineContext,
    showLoading: Boolean,
    checkNetwork: Boolean,
    logError: Boolean,
    block: suspend () -> T
): Flow<T> = flow {
    // The dialog appears only when showLoading is set and there is a current Activity; it is
    // created and shown on the main thread.
    val activity = if (showLoading) BaseApplication.getCurrentActivity() else null
    val loading = activity?.let { withContext(Dispatchers.Main) { LoadingDialog(it).apply { show() } } }
    val result = try {
        // The network check sits inside try, so its failure is logged like any other and the
        // dialog is still closed.
        if (checkNetwork && !isNetworkAvailable()) throw RuntimeException("网络不可用，请检查网络连接")
        withContext(context) { block() }
    } catch (e: Exception) {
        // Cancellation is rethrown without logging because it is normal coroutine shutdown.
        if (logError && e !is CancellationException) Logcat.e("fire2", "执行失败: ${e.message}")
        throw e
    } finally {
        // NonCancellable lets the dismiss switch to the main thread even while the collecting
        // coroutine is being cancelled, so the dialog is still closed in that case.
        loading?.let { withContext(NonCancellable + Dispatchers.Main) { it.dismiss() } }
    }
    // The value is emitted after finally, so the dialog is already closed when the collector
    // receives it; exactly one value is emitted, or none if block throws.
    emit(result)
}

@Suppress("DEPRECATION")
private fun isNetworkAvailable(): Boolean {
    // A missing service gives null, and the check then reports no network.
    val cm = acontext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return cm?.activeNetworkInfo?.isConnected == true
}

/**
 * retrofit 请求挂起版：请求失败或返回体为空时抛出异常，协程取消时取消请求
 */
suspend fun <T> Call<T>.await(): T = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    // The handler registered above cancels the Retrofit call when the coroutine is cancelled.
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            when {
                // Non-2xx codes fail with HttpException even if a body was parsed; a 2xx reply
                // with a null body, such as 204, fails with NullPointerException.
                !response.isSuccessful -> cont.resumeWithException(HttpException(response))
                body == null -> cont.resumeWithException(NullPointerException("response body is null"))
                else -> cont.resume(body)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network and conversion errors arrive here and are rethrown in the awaiting
            // coroutine.
            cont.resumeWithException(t)
        }
    })
}
