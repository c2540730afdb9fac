/*
 * Suspends collecting vm.progressResult, passing each value to a new ProgressCollector.
 */
package com.android.smartparking.home

suspend fun HomeActivity.collectProgress() {
    /**
     * vm.progressResult Flow是上游，传入的ProgressCollector是下游，负责消费数据
     */
    vm.progressResult.collect(ProgressCollector(this))
}
