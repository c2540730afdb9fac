/*
 * Suspends collecting vm.updateResult, passing each value to a new UpdateResultCollector.
 */
package com.android.smartparking.home

suspend fun HomeActivity.collectUpdateResult() {
    /**
     * vm.updateResult Flow是上游，传入的UpdateResultCollector是下游，负责消费数据
     */
    vm.updateResult.collect(UpdateResultCollector(this))
}
