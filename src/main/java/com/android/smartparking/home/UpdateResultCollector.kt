/*
 * Shows update details from each UpdateResult in the dialog, ignoring results that arrive while
 * the dialog is already showing.
 */
package com.android.smartparking.home

import com.android.common.datas.UpdateResult
import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class UpdateResultCollector(private val activity: HomeActivity) : FlowCollector<UpdateResult> {
    override suspend fun emit(value: UpdateResult) {
        if (activity.updateDialog.isShowing) return
        // value.data must be non-null, because a null data field makes the !! operator throw a
        // NullPointerException here.
        AppLogger.i("HomeActivity", "检测到应用更新，版本: ${value.data!!.versionCode}")
        activity.updateDialog.showUpdateInfo(
            value.data!!.apkFile,
            value.data!!.intro,
            value.data!!.fileName,
            value.data!!.fileMd5
        )
    }
}
