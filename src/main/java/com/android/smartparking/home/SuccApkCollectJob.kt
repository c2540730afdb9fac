/*
 * Suspends collecting vm.succApk, passing each value to a new SuccApkCollector.
 */
package com.android.smartparking.home

suspend fun HomeActivity.collectSuccApk() {
    /**
     * vm.succApk Flow是上游，传入的SuccApkCollector是下游，负责消费数据
     */
    vm.succApk.collect(SuccApkCollector(this))
}
