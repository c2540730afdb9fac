/*
 * Prints the fishing ticket as one raster image: the bitmap from FishingTicketBitmapFactory is
 * centered and drawn at its own 384 px width, then followed by a line feed and a paper cut.
 */
package com.android.common.printing

import com.gprinter.command.EscCommand

import org.json.JSONObject

/**
 * 通用钓场垂钓票渲染器
 */
class GeneralFishingTicketRenderer : PrintLayoutRenderer {
    /**
     * Key under which PrintLayoutRegistry stores this renderer.
     */
    override val layoutName: String = "general_fishing"
    
    override fun renderEsc(data: JSONObject): EscCommand {
        val esc = EscCommand()
        esc.addInitializePrinter()
        
        // 创建垂钓票位图
        val sourceBitmap = FishingTicketBitmapFactory.createHorizontalTicket(data)
        
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
        
        // 直接打印垂钓票
        esc.drawImage(sourceBitmap, sourceBitmap.width)
        
        // 最后打印换行和切纸
        esc.addPrintAndLineFeed()
        esc.addCutPaper()
        
        return esc
    }
}
