/*
 * Turns a JSONObject into an ESC/POS command list for a fishing-pond fee receipt: a centered bold
 * double-size title, a double rule, label and value lines, a notice section, an optional stamp, an
 * optional right-aligned serial number, two feeds and a paper cut. Missing keys print as empty
 * values, because every read uses optString with an empty default.
 */
package com.android.common.printing

import android.graphics.Bitmap
import android.text.TextUtils
import com.android.common.utils.acontext
import com.bumptech.glide.Glide
import com.gprinter.command.EscCommand
import org.json.JSONObject

/** 钓鱼场收费凭证（小票机） */
class FishingReceiptRenderer : PrintLayoutRenderer {
    override val layoutName: String = "fishing_receipt"

    override fun renderEsc(data: JSONObject): EscCommand {
        val cmd = EscCommand()
        // 初始化
        cmd.addInitializePrinter()

        // 标题居中
        cmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
        cmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        cmd.addText("钓场收费凭证\n")
        
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        cmd.addPrintAndLineFeed()

        // 信息显示
        cmd.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
        // Normal size must be restored before the rule and the fields, or the title's double size
        // carries over.
        cmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1)

        // 分割线
        cmd.addText("==============================\n")

        // The fee is printed first and is the only field with a bold value.
        displayLine(cmd, "钓费", data.optString("fee", ""), isAllBold = true)
        displayLine(cmd, "钓位", data.optString("seat", ""))
        displayLine(cmd, "开杆", data.optString("startTime", ""))
        displayLine(cmd, "收杆", data.optString("endTime", ""))
        displayLine(cmd, "鱼塘", data.optString("pond", ""))
        displayLine(cmd, "日期", data.optString("date", ""))

        // 分割线
        cmd.addText("------------------------------\n")

        // The notice heading is always printed, even when the notice text below it is empty.
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        cmd.addText("钓场须知\n")
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)

        val notice = data.optString("notice", "")
        if (!TextUtils.isEmpty(notice)) {
            cmd.addText("$notice\n")
        }

        // 印章
        val stampBase64 = data.optString("stampBase64", "")
        if (!TextUtils.isEmpty(stampBase64)) {
            // 将 Base64 转为 Bitmap
            var bitmap: Bitmap? = null
            try {
                // Blocking load scaled to 240 by 240; any exception leaves bitmap null, and the
                // stamp is skipped.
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

        // 序号(右对齐)
        val serialNo = data.optString("serialNo", "")
        if (!TextUtils.isEmpty(serialNo)) {
            // The serial number uses right alignment, double size and bold; bold is turned off
            // afterwards, but size and alignment are left as set for the closing feeds.
            cmd.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT)
            cmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
            cmd.addText("$serialNo\n")
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }

        // 2个空行
        cmd.addPrintAndLineFeed()
        cmd.addPrintAndLineFeed()

        cmd.addCutPaper()

        return cmd
    }

    /**
     * Same as the earthwork renderer's helper: the label is always bold, the value is bold only
     * with isAllBold, and a newline is added unless isEnd is false.
     */
    private fun displayLine(cmd: EscCommand, title: String, value: String, isEnd: Boolean = true, isAllBold: Boolean = false) {
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        cmd.addText("$title：")
        // 内容根据参数决定是否加粗
        if (!isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
        cmd.addText(if (isEnd) "$value\n" else value)
        if (isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
    }
}
