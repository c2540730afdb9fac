/*
 * Turns a JSONObject into an ESC/POS command list for an earthwork ticket: a centered double-size
 * bold title, left-aligned label and value lines, a dashed rule, an optional stamp picture, then a
 * feed and a paper cut. Character size, alignment and emphasis stay in effect on the printer until
 * changed, so each section sets them before printing its text.
 */
package com.android.common.printing

import android.graphics.Bitmap
import android.text.TextUtils
import com.android.common.utils.acontext
import com.bumptech.glide.Glide
import com.gprinter.command.EscCommand
import org.json.JSONObject

/** 工地土方票据（示例布局） */
class EarthworkTicketRenderer : PrintLayoutRenderer {
    override val layoutName: String = "earthwork"

    override fun renderEsc(data: JSONObject): EscCommand {
        val cmd = EscCommand()
        
        // 1. 初始化 (ESC @)
        cmd.addInitializePrinter()
        
        // 2. 标题居中
        cmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
        cmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON) // 加粗标题
        cmd.addText("工地土方票据\n")
        
        // 恢复默认设置
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        cmd.addPrintAndLineFeed()
        
        // 3. 摘要信息左对齐
        cmd.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
        // Back to normal size; otherwise the double size set for the title would carry into every
        // field line.
        cmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1)
        
        // optString with an empty default means a missing key still prints its label, followed by
        // nothing.
        displayLine(cmd, "名字", data.optString("name", ""))
        displayLine(cmd, "车牌", data.optString("plate", ""))
        displayLine(cmd, "电话", data.optString("phone", ""))
        displayLine(cmd, "地址", data.optString("address", ""))
        displayLine(cmd, "方数", data.optString("cubic", ""))
        // The amount is the only field whose value is also bold.
        displayLine(cmd, "金额", data.optString("amount", ""), isAllBold = true)
        displayLine(cmd, "车队", data.optString("fleet", ""))
        displayLine(cmd, "时间", data.optString("time", ""))
        displayLine(cmd, "备注", data.optString("remark", ""))
        
        cmd.addPrintAndLineFeed()
        cmd.addText("------------------------------\n")
        
        // 4. 印章图片 (Base64 -> Bitmap)
        val stampBase64 = data.optString("stampBase64", "")
        if (!TextUtils.isEmpty(stampBase64)) {
            // 将 Base64 转为 Bitmap
            var bitmap: Bitmap? = null
            try {
                // get() blocks until Glide has loaded the image and scaled it to 240 by 240; any
                // failure is swallowed, so the ticket prints without a stamp.
                bitmap = Glide.with(acontext)
                    .asBitmap()
                    .load(stampBase64)
                    .submit(240, 240)
                    .get()
            } catch (e: Exception) {
                // do nothing
            }

            if (bitmap != null) {
                cmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                // 使用 EscCommand.drawImage 打印位图
                // 宽度限制在 384px
                cmd.drawImage(bitmap, 384)
                cmd.addPrintAndLineFeed()
            }
        }
        
        cmd.addPrintAndLineFeed() // 印完留白
        cmd.addCutPaper()
        
        return cmd
    }

    /**
     * 辅助方法：显示键值对
     */
    private fun displayLine(cmd: EscCommand, title: String, value: String, isEnd: Boolean = true, isAllBold: Boolean = false) {
        // 标题加粗
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        // Emphasis is on for the label; with isAllBold it stays on through the value and is
        // switched off after it, e.g. amount 120 sends ON, 金额：, 120 with a newline, then OFF.
        cmd.addText("$title：")
        // 内容根据参数决定是否加粗
        if (!isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
        // With isEnd false no newline is added, so the next text continues on the same line; every
        // call shown uses the default true.
        cmd.addText(if (isEnd) "$value\n" else value)
        if (isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
    }
}
