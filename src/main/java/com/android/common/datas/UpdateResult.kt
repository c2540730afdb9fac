/*
 * Holds an update-check result whose payload is a nullable CheckData.
 */
package com.android.common.datas

class UpdateResult : ApiResult() {
    var data: CheckData? = null

    inner class CheckData {
        var versionCode = 0
        var apkFile = ""
        var fileMd5 = ""
        var fileName = ""
        var intro = ""
    }
}
