package com.android.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.android.common.app.BaseApplication
import com.android.common.dialog.LoadingDialog
import com.brirotra.library.logging.Logcat
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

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
    val activity = if (showLoading) BaseApplication.getCurrentActivity() else null
    val loading = activity?.let { withContext(Dispatchers.Main) { LoadingDialog(it).apply { show() } } }
    val result = try {
        if (checkNetwork && !isNetworkAvailable()) throw RuntimeException("网络不可用，请检查网络连接")
        withContext(context) { block() }
    } catch (e: Exception) {
        if (logError && e !is CancellationException) Logcat.e("fire2", "执行失败: ${e.message}")
        throw e
    } finally {
        loading?.let { withContext(NonCancellable + Dispatchers.Main) { it.dismiss() } }
    }
    emit(result)
}

@Suppress("DEPRECATION")
private fun isNetworkAvailable(): Boolean {
    val cm = acontext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return cm?.activeNetworkInfo?.isConnected == true
}

/**
 * retrofit 请求挂起版：请求失败或返回体为空时抛出异常，协程取消时取消请求
 */
suspend fun <T> Call<T>.await(): T = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            when {
                !response.isSuccessful -> cont.resumeWithException(HttpException(response))
                body == null -> cont.resumeWithException(NullPointerException("response body is null"))
                else -> cont.resume(body)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            cont.resumeWithException(t)
        }
    })
}
