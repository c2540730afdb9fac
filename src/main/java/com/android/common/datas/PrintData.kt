/*
 * Pairs a status string with an optional payload that defaults to null.
 */
package com.android.common.datas

class PrintData(val status: String, val data: Any? = null)
