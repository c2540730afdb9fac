/*
 * Draws a fishing ticket onto a 384 by 400 white bitmap that a renderer can send to a printer as
 * an image. createHorizontalTicket reads string fields from the JSON with optString, so a missing
 * key yields the given default and an empty value prints only its label. It centers a title and a
 * notice, then hands each field row to drawFieldLineAligned, which puts the label at the left edge
 * and the value at a fixed column after it. All paints are created inside each call, so no drawing
 * state is kept between tickets.
 */
package com.android.common.printing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import org.json.JSONObject

object FishingTicketBitmapFactory {
    /**
     * Coordinates are fixed pixel values; every y passed to drawText is a text baseline, and the
     * field rows step down 38 px from 113 to 303.
     */
    fun createHorizontalTicket(data: JSONObject): Bitmap {
        val w = 384
        val h = 400
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        
        // Draw border
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        val margin = 3f 
        // The border stops at y 320 (h - 80), which leaves an 80 px strip at the bottom where the
        // serial number is drawn outside the box.
        canvas.drawRect(margin, margin, w - margin, h - 80f, paint)
        
        // Draw text
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 36f
            typeface = Typeface.DEFAULT_BOLD
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 24f
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 30f
            typeface = Typeface.DEFAULT_BOLD
        }
        val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 30f
            typeface = Typeface.DEFAULT
        }

        val importantValuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 30f
            typeface = Typeface.DEFAULT_BOLD
        }
        
        val title = "通用钓场垂钓票"
        // Centering uses x = (384 - text width) / 2, so text measuring 252 px starts at x 66.
        canvas.drawText(title, (w - titlePaint.measureText(title)) / 2f, 38f, titlePaint)
        
        // The default notice is used only when the key is absent; a key holding an empty string
        // prints nothing on this line.
        val note = data.optString("topNotice", "当日使用，涂改无效")
        canvas.drawText(note, (w - textPaint.measureText(note)) / 2f, 68f, textPaint)
        
        // Separator line
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            strokeWidth = 2f
        }
        canvas.drawLine(20f, 88f, w - 20f, 88f, linePaint)
        
        // A 3 px stroke centered on x 3 covers x 1.5 to 4.5, so text starting at 5.5 clears the
        // border by 1 px.
        val leftX = 5.5f
        // A two-character label with its full-width colon is about 90 px wide at 30 px text, so
        // these rows put their values at x 105.5, one shared column.
        val labelWidth = 100f
        
        // Fee
        val fee = data.optString("fee", "")
        // Only the fee row passes importantPaint, so its value prints bold while its label matches
        // the other rows.
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 113f, labelWidth, "钓费", fee, 
            isImportant = true, importantPaint = importantValuePaint)
        
        // Seat
        val seat = data.optString("seat", "")
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 151f, labelWidth, "钓位", seat)
        
        // Time
        val startTime = data.optString("startTime", "")
        // The two time rows use a 160 px label column because their labels with the colon are five
        // characters (about 150 px at 30 px), wider than the 100 px used for two-character labels.
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 189f, 160f, "开始时间", startTime)
        
        val endTime = data.optString("endTime", "")
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 227f, 160f, "结束时间", endTime)
        
        // Back fish
        val backFish = data.optString("backFish", "")
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 265f, labelWidth, "回鱼", backFish)
        
        // Date
        val date = data.optString("date", "")
        drawFieldLineAligned(canvas, labelPaint, valuePaint, leftX, 303f, labelWidth, "日期", date)
        
        // No.
        val serialNo = data.optString("serialNo", "")
        // The serial line is skipped entirely when empty, unlike the field rows, which still print
        // their labels.
        if (serialNo.isNotEmpty()) {
            // Paint(valuePaint) copies the value paint, so the size and bold changes here leave
            // valuePaint unchanged.
            val noPaint = Paint(valuePaint).apply {
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
            }
            val noText = "编号: $serialNo"
            // Right-aligns the text 5 px inside the border: x = 384 - 3 - 5 - width, so a 120 px
            // string starts at x 256, and baseline 341 lies in the strip below the border.
            canvas.drawText(noText, w - margin - 5f - noPaint.measureText(noText), 341f, noPaint)
        }
        
        return bitmap
    }
    
    /**
     * 绘制带有值对齐的单行字段行
     * @param canvas 画布
     * @param labelPaint 标签画笔
     * @param valuePaint 值画笔
     * @param x 左边距
     * @param y Y坐标
     * @param labelWidth 固定标签宽度（以像素为单位），用于对齐所有值
     * @param label 标签文本（如 "钓费"）
     * @param value 值文本
     */
    private fun drawFieldLineAligned(
        canvas: Canvas,
        labelPaint: Paint,
        valuePaint: Paint,
        x: Float,
        y: Float,
        labelWidth: Float,
        label: String,
        value: String,
        isImportant: Boolean = false,
        importantPaint: Paint? = null
    ) {
        // 在标签后添加全角冒号
        val labelText = "$label："
        // The label's measured width is not used; the value always starts at x + labelWidth, so a
        // label wider than labelWidth overlaps its value.
        canvas.drawText(labelText, x, y, labelPaint)
        
        // 将当前X移动到固定位置
        val valueX = x + labelWidth
        
        // Draw value
        if (value.isNotEmpty()) {
            // The important paint applies only when the flag is set and a paint was actually
            // passed; otherwise the plain value paint is used, and an empty value leaves the label
            // alone on the row.
            val paint = if (isImportant && importantPaint != null) importantPaint else valuePaint
            canvas.drawText(value, valueX, y, paint)
        }
    }
    
    /**
     * 传统方法（不推荐，会导致间距不一致）
     */
    private fun drawFieldLine(canvas: Canvas, paint: Paint, x: Float, y: Float, label: String, value: String) {
        val labelText = "$label："
        canvas.drawText(labelText, x, y, paint)
        val labelWidth = paint.measureText(labelText)
        if (value.isNotEmpty()) {
            canvas.drawText(value, x + labelWidth + 10f, y, paint)
        }
    }
}
