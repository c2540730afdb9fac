package com.garrera.logextlibrary

/**
 * 执行日志对象，由 Logg.log 提供
 */
class Logger
