/*
 * Thin suspend wrappers over an AppApi proxy built by NetworkService; getApkVersion always queries
 * ServiceConfig.HOST_API and waits for the Call through the imported await extension.
 */
package com.android.common.network

import com.android.common.config.ServiceConfig
import com.android.common.datas.UpdateResult
import com.android.common.utils.await
import okhttp3.ResponseBody

object AppNetwork {
    private val appService = NetworkService.create(AppApi::class.java)

    suspend fun downLoadFile(start: String, url: String) =
        appService.downLoadFile(start, url)

    suspend fun getApkVersion() = appService.getApkVersion(ServiceConfig.HOST_API).await()
}
