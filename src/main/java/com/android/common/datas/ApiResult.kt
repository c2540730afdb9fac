package com.android.common.datas

/**
 * 接口返回的公共外层：code 为 200 表示成功，msg 为服务端消息
 */
open class ApiResult {
    var code = 0
    var msg = ""
}
