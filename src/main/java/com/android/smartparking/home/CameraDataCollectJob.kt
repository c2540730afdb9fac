/*
 * Suspends collecting vm.cameraData, handing each emitted string to a new CameraDataCollector.
 */
package com.android.smartparking.home

suspend fun HomeActivity.collectCameraData() {
    /**
     * vm.cameraData Flow是上游，传入的CameraDataCollector是下游，负责消费数据
     * SharedFlow可以同时有多个下游，可以实现数据的多路分发(广播)
     */
    vm.cameraData.collect(CameraDataCollector(this))
}
