/*
 * Maps layout names to renderers; registering a second renderer under the same name replaces the
 * first, and an unknown name returns null.
 */
package com.android.common.printing

object PrintLayoutRegistry {
    private val renderers = mutableMapOf<String, PrintLayoutRenderer>()

    fun register(renderer: PrintLayoutRenderer) {
        renderers[renderer.layoutName] = renderer
    }

    fun get(layout: String): PrintLayoutRenderer? {
        return renderers[layout]
    }
}
