package com.android.smartparking.home

import kotlinx.coroutines.flow.buffer

suspend fun HomeActivity.collectPrintData() {
    /**
     * vm.printFlow Flow是上游，传入的PrintDataCollector是下游，负责消费数据
     * 使用 buffer() 创建缓冲区，避免生产者被慢消费者阻塞
     * 默认缓冲区大小为 Channel.BUFFERED，可以缓存多个打印请求
     */
    vm.printFlow
        .buffer() // 使用缓冲避免阻塞，即使消费端慢也不会影响生产端
        .collect(PrintDataCollector(this))
}
