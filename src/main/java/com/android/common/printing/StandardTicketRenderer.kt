/*
 * Builds a text receipt as an ESC command sequence, section by section: header, ticket details,
 * fees, an optional payment QR image, a notice, the venue name and an optional printer-generated
 * QR code, ending with line feeds and a cut. Field values come from optString with empty defaults,
 * so a missing key prints its label with no value. Text size, emphasis and justification are
 * printer modes that stay in effect until changed, so each section sets the modes it needs before
 * adding text, and displayLine toggles emphasis around each label and value.
 */
package com.android.common.printing

import android.graphics.Bitmap
import android.text.TextUtils

import com.android.common.utils.acontext
import com.bumptech.glide.Glide
import com.gprinter.command.EscCommand

import org.json.JSONObject

/**
 * 标准小票渲染器
 * 
 * 打印规则：
 * - 钓位号始终显示
 * - 二维码在 qrCodeBase64 可加载时显示
 */
class StandardTicketRenderer : PrintLayoutRenderer {
    override val layoutName: String = "standard"

    override fun renderEsc(data: JSONObject): EscCommand {
        val esc = EscCommand()
        esc.addInitializePrinter()

        // An empty JSON object produces only one large centered test line, with no cut.
        if (data.length() == 0) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
            esc.addText("蓝牙打印机模块测试\n")
            return esc
        }
        
        // 1. Header
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
        esc.addText("钓场收费凭证\n")
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        esc.addPrintAndLineFeed()

        // 2. Ticket Info
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1)
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
        
        val parkMode = data.optString("parkMode", "")
        // The number row is printed only when parkMode is exactly the string "0".
        if (parkMode == "0") {
            val fishingNumberText = data.optString("fishingNumberText", "")
            displayLine(esc, "编号", fishingNumberText)
        }
        val carNo = data.optString("carNo", "")
        displayLine(esc, "手机号", carNo)
        
        val inTime = data.optString("inTime", "")
        displayLine(esc, "开钓时间", inTime)
        
        val endTime = data.optString("endTime", "")
        displayLine(esc, "结束时间", endTime)
        
        val carType = data.optString("carType", "")
        // isEnd = false leaves out the newline, so the next row continues on the same printed
        // line; the leading space in its title separates the two, giving 钓票类别：A 钓位号：B.
        displayLine(esc, "钓票类别", carType, isEnd = false)
        
        // 钓位号始终显示
        val spaceCode = data.optString("spaceCode", "")
        displayLine(esc, " 钓位号", spaceCode)

        esc.addText("------------------------------\n\n")

        // 3. Fees
        val totalFee = data.optString("totalFee", "")
        displayLine(esc, "应收金额", totalFee)
        
        val supplement = data.optString("supplement", "")
        // Same pairing as above: the supplement and discount amounts share one printed line.
        displayLine(esc, "补费金额", supplement, isEnd = false)
        
        val freeMoney = data.optString("freeMoney", "")
        displayLine(esc, "优惠金额", freeMoney)
        
        esc.addText("------------------------------\n")
        
        val needPay = data.optString("needPay", "")
        // isAllBold keeps emphasis on through the value, so the amount due prints fully bold.
        displayLine(esc, "应付金额", needPay, isAllBold = true)
        
        val balance = data.optString("balance", "")
        displayLine(esc, "会员充值余额", balance)
        
        esc.addText("------------------------------\n")

        // 4. QR Code
        val qrCodeBase64 = data.optString("qrCodeBase64", "")
        
        if (!TextUtils.isEmpty(qrCodeBase64)) {
            var qrBitmap: Bitmap? = null
            try {
                if (qrCodeBase64.isNotEmpty()) {
                    // Glide loads the qrCodeBase64 string as a 240 by 240 bitmap, and get() blocks
                    // the calling thread until the load ends; any exception leaves qrBitmap null,
                    // so the whole image block below is skipped.
                    qrBitmap = Glide.with(acontext)
                        .asBitmap()
                        .load(qrCodeBase64)
                        .submit(240, 240)
                        .get()
                }
            } catch (e: Exception) {
                // 忽略错误
            }

            if (qrBitmap != null) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                esc.drawImage(qrBitmap, 384)
                esc.addText("\n")
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                esc.addText("请用微信扫描上方二维码支付\n")
                esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
                esc.addText(data.optString("message", "") + "\n")
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
                esc.addText("------------------------------\n")
            }
        }
        // Justification goes back to left on every path, including when no QR image was printed.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)

        // 5. Warmth Notice
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        esc.addText("温馨提示\n")
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        esc.addText(data.optString("warmTip", "") + "\n")
        esc.addPrintAndLineFeed()

        // 6. Footer
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT)
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        esc.addText(data.optString("parkName", "") + "\n")
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        esc.addPrintAndLineFeed()

        val qrCodeLinkUrl = data.optString("qrCodeLinkUrl", "")
        if (!TextUtils.isEmpty(qrCodeLinkUrl)) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
            esc.addSelectErrorCorrectionLevelForQRCode(49.toByte()) // 1
            esc.addSelectSizeOfModuleForQRCode(2.toByte())
            // This QR code is encoded by the printer itself from qrCodeLinkUrl, unlike the earlier
            // image, which is decoded on the device and sent as a bitmap.
            esc.addStoreQRCodeData(qrCodeLinkUrl)
            esc.addPrintQRCode()
        }

        esc.addPrintAndLineFeed()
        esc.addPrintAndLineFeed()
        esc.addPrintAndLineFeed()

        esc.addCutPaper()
        return esc
    }

    /**
     * The title gets a full-width colon, and each call leaves emphasis off: normally it is turned
     * off right after the label, and with isAllBold only after the value.
     */
    private fun displayLine(cmd: EscCommand, title: String, value: String, isEnd: Boolean = true, isAllBold: Boolean = false) {
        cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
        cmd.addText("$title：")
        if (!isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
        cmd.addText(if (isEnd) "$value\n" else value)
        if (isAllBold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
        }
    }
}
