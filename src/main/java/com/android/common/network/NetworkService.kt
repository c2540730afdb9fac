/*
 * Builds one Retrofit instance lazily, on the first create call, with 30-second connect, read and
 * write timeouts, no retry on connection failure and MyGsonConverterFactory; create and the
 * reified mCreate both return API proxies from it.
 */
package com.android.common.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object NetworkService {
    private val mRetrofit: Retrofit by lazy {
        val builder = OkHttpClient.Builder()
        //可以设置公共参数
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        // 设置是否重连
        builder.retryOnConnectionFailure(false)
        Retrofit.Builder()
            .baseUrl("http://203.0.113.10:9902/")
            .addConverterFactory(MyGsonConverterFactory())
            .client(builder.build())
            .build()
    }

    fun <T> create(serviceClass: Class<T>): T {
        return mRetrofit.create(serviceClass)
    }

    inline fun <reified T> mCreate(): T = create(T::class.java)
}
