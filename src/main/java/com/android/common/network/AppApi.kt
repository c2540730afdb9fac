package com.android.common.network

import com.android.common.datas.UpdateResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * app更新接口
 *
 */

interface AppApi {

    /**
     * 获取最新app版本
     */
    @GET
    fun getApkVersion(@Url url: String): Call<UpdateResult>

    /**
     * 获取apk文件
     */
    @GET
    @Streaming
    suspend fun downLoadFile(@Header("RANGE") start: String, @Url url: String): Response<ResponseBody>

}
