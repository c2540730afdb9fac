/*
 * Suspends collecting vm.plateData, handing each emitted string to a new PlateDataCollector.
 */
package com.android.smartparking.home

suspend fun HomeActivity.collectPlateData() {
    /**
     * vm.plateData Flow是上游，传入的PlateDataCollector是下游，负责消费数据
     * SharedFlow可以同时有多个下游，可以实现数据的多路分发(广播)
     */
    vm.plateData.collect(PlateDataCollector(this))
}
