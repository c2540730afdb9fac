/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: builds real ESC/POS bytes for the commands the app uses.
 */
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class EscCommand {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    /** 打印机的中文字库按 GBK 编码 */
    private static final Charset TEXT_CHARSET = Charset.forName("GBK");

    private final Vector<Byte> command = new Vector<>();

    public enum ENABLE {
        OFF(0), ON(1);
        private final byte value;
        ENABLE(int value) { this.value = (byte) value; }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);
        private final byte value;
        JUSTIFICATION(int value) { this.value = (byte) value; }
    }

    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10);
        private final byte value;
        WIDTH_ZOOM(int value) { this.value = (byte) value; }
    }

    public enum HEIGHT_ZOOM {
        MUL_1(0x00), MUL_2(0x01);
        private final byte value;
        HEIGHT_ZOOM(int value) { this.value = (byte) value; }
    }

    public enum UNDERLINE_MODE {
        OFF(0), UNDERLINE_2DOT(2);
        private final byte value;
        UNDERLINE_MODE(int value) { this.value = (byte) value; }
    }

    public enum HRI_POSITION {
        BELOW(2);
        private final byte value;
        HRI_POSITION(int value) { this.value = (byte) value; }
    }

    public enum FONT {
        FONTB(1);
        private final byte value;
        FONT(int value) { this.value = (byte) value; }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** 已生成的全部指令字节 */
    public Vector<Byte> getCommand() {
        return command;
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(ESC, '@');
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(ESC, 'a', justification.value);
    }

    /** GS ! n：高 4 位为宽度倍数，低 4 位为高度倍数 */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(GS, '!', width.value | height.value);
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(ESC, 'E', enable.value);
    }

    /** ESC - n */
    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(ESC, '-', mode.value);
    }

    /** ESC M n */
    public void addSelectCharacterFont(FONT font) {
        add(ESC, 'M', font.value);
    }

    /** 文字按 GBK 编码写入 */
    public void addText(String text) {
        add(text.getBytes(TEXT_CHARSET));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(LF);
    }

    /** ESC d n：打印并走纸 n 行 */
    public void addPrintAndFeedLines(byte n) {
        add(ESC, 'd', n);
    }

    /** GS V 0：切纸 */
    public void addCutPaper() {
        add(GS, 'V', 0);
    }

    /** ESC p m t1 t2：钱箱脉冲 */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(ESC, 'p', foot.value, t1, t2);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(GS, 'H', position.value);
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add(GS, 'h', height);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add(GS, 'w', width);
    }

    /** CODE128 的数据以 "{B" 开头，选用 B 字符集 */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** GS k 73 n d1...dn */
    public void addCODE128(String content) {
        byte[] data = content.getBytes(StandardCharsets.US_ASCII);
        add(GS, 'k', 73, data.length);
        add(data);
    }

    /** GS ( k 3 0 49 69 n：纠错等级 48~51 (L/M/Q/H) */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(GS, '(', 'k', 3, 0, 49, 69, level);
    }

    /** GS ( k 3 0 49 67 n：模块大小 */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(GS, '(', 'k', 3, 0, 49, 67, size);
    }

    /** GS ( k pL pH 49 80 48 d1...dk：存入二维码数据（UTF-8） */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        int len = data.length + 3;
        add(GS, '(', 'k', len & 0xFF, (len >> 8) & 0xFF, 49, 80, 48);
        add(data);
    }

    /** GS ( k 3 0 49 81 48：打印已存入的二维码 */
    public void addPrintQRCode() {
        add(GS, '(', 'k', 3, 0, 49, 81, 48);
    }

    /**
     * GS v 0 0 xL xH yL yH d...：位图按宽度 width 等比缩放，再以亮度 128 为界转为单色光栅，
     * 每行 (width + 7) / 8 字节，高位在左，1 为黑点（透明像素按白色处理）。
     */
    public void drawImage(Bitmap bitmap, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap image = bitmap;
        if (image.getConfig() == Bitmap.Config.HARDWARE) {
            image = image.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (image.getWidth() != width || image.getHeight() != height) {
            image = Bitmap.createScaledBitmap(image, width, height, true);
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = (width + 7) / 8;
        add(GS, 'v', '0', 0, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(pixels[y * width + x])) {
                        b |= 0x80 >> bit;
                    }
                }
                command.add((byte) b);
            }
        }
    }

    private static boolean isDark(int color) {
        if ((color >>> 24) < 128) {
            return false;
        }
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }
}
