/*
 * Unchecked exception carrying a numeric error code and a message string.
 */
package com.android.common.network

class ApiException(val errorCode: Int, val msg: String) : RuntimeException()
