/*
 * When a downloaded update package is reported, this rebuilds the package's local file path and
 * shows it with the release notes in the update dialog.
 */
package com.android.smartparking.home

import com.android.common.datas.UpdateResult
import com.android.smartparking.utils.AppLogger
import com.android.smartparking.utils.FileStorageHelper
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

class SuccApkCollector(private val activity: HomeActivity) :
    FlowCollector<UpdateResult.CheckData> {
    override suspend fun emit(value: UpdateResult.CheckData) {
        AppLogger.i("HomeActivity", "应用更新包下载完成，文件名: ${value.fileName}")
        // The path is getBestStorageDirectory() joined with value.fileName, and it is recomputed
        // on every emission.
        activity.updateDialog.showSuccApk(
            File(FileStorageHelper(activity).getBestStorageDirectory(), value.fileName),
            value.intro
        )
    }
}
