/*
 * A named layout that turns JSON ticket data into an ESC command sequence.
 */
package com.android.common.printing

import com.gprinter.command.EscCommand

import org.json.JSONObject

interface PrintLayoutRenderer {
    val layoutName: String
    fun renderEsc(data: JSONObject): EscCommand
}
