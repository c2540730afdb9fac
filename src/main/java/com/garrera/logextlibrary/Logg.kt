package com.garrera.logextlibrary

/**
 * Log.kt 中各扩展属性共用的日志实例
 */
object Logg {
    val log = Logger()
}
