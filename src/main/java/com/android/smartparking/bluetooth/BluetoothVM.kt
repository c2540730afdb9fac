/*
 * Connects to a Bluetooth printer through the gprinter library and receives its connection events
 * as the CallbackListener. connectBlueTooth remembers the MAC, closes any earlier port and opens a
 * new ESC-command BluetoothPort on an IO coroutine. When onSuccess fires, a test receipt is
 * written; the MAC is stored in CoreApplication.selectMac and selectSucces runs only if that write
 * succeeds and the MAC is non-empty. callBack runs after both success and failure so the screen
 * can end its loading state, and onCleared closes the port.
 */
package com.android.smartparking.bluetooth

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.android.common.app.BaseApplication
import com.android.common.utils.AppUtil
import com.android.common.viewmodel.EmptyViewModel
import com.android.smartparking.CoreApplication
import com.gprinter.bean.PrinterDevices
import com.gprinter.command.EscCommand
import com.gprinter.command.LabelCommand
import com.gprinter.io.BluetoothPort
import com.gprinter.io.PortManager
import com.gprinter.utils.CallbackListener
import com.gprinter.utils.Command
import com.gprinter.utils.ConnMethod
import com.brirotra.library.logging.Logcat
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*蓝牙连接的页面管理*/
class BluetoothVM : EmptyViewModel(), CallbackListener {
    /**
     * Holds only the port from the most recent connect request; onSuccess writes through it and
     * onCleared closes it.
     */
    private var portManager: PortManager? = null
    var callBack: (() -> Unit)? = null
    var selectSucces: (() -> Unit)?=null
    /**
     * Read in onSuccess; it stays empty until a connect request, and a success with it empty only
     * shows the empty-MAC toast.
     */
    private var selectMac = ""

    /*连接蓝牙*/
    fun connectBlueTooth(mac: String) {
        this.selectMac = mac
        // Closing first keeps at most one printer connection open when the user picks another
        // device.
        portManager?.closePort()
        val build = PrinterDevices.Build()
            .setContext(BaseApplication.mContext)//上下文
            .setConnMethod(ConnMethod.BLUETOOTH)//连接方式
            .setMacAddress(mac)//mac地址
            .setCommand(Command.ESC)//佳博指令
            .setCallbackListener(this@BluetoothVM)//监听回调
            .build()
        // Assigned before the IO coroutine starts, so a second tap closes this port.
        val port = BluetoothPort(build)//初始化端口
        portManager = port
        // Launched in viewModelScope on the IO dispatcher, so opening the port happens off the
        // main thread.
        viewModelScope.launch(Dispatchers.IO) {
            port.openPort()
        }
    }

    /*测试打印机是否可以连接*/
    private fun getTestPrint(): Vector<Byte>  {
        val command = EscCommand()
        command.addInitializePrinter()
        command.addSelectJustification(EscCommand.JUSTIFICATION.CENTER); //设置打印居中
        command.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2); //设置打印字体大小，这里为2倍
        command.addText("票据测试\n"); // 打印文字
        command.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); //设置打印字体大小，为正常大小
        command.addPrintAndLineFeed();
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
        command.addText("打印文字测试:\n");
        command.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_2DOT); // 设置下划线，下划线为两个点的宽度
        command.addText("125545AA测试下划线\n");
        command.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.OFF);  //取消下划线设置
        command.addText("欢迎使用打印机!\n");
        command.addPrintAndLineFeed();
        command.addText("打印对齐方式测试:\n");
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT); //设置打印左对齐
        command.addText("居左");
        command.addPrintAndLineFeed();
        command.addSelectJustification(EscCommand.JUSTIFICATION.CENTER); //设置打印居中
        command.addText("居中");
        command.addPrintAndLineFeed();
        command.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT); //设置打印右对齐
        command.addText("居右");
        command.addPrintAndLineFeed();
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT); //设置打印左对齐
        command.addText("打印Bitmap图测试:\n");
        command.addPrintAndLineFeed();
        command.addText("打印条码测试:\n")
        command.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); //设置条码可识别字符位置在条码下方
        command.addSetBarcodeHeight(60.toByte()); //设置条码高度为60点
        command.addSetBarcodeWidth(1.toByte()); //设置条码单元宽度为1
        command.addCODE128(command.genCodeB("barcode128")); //打印Code128码
        command.addPrintAndLineFeed();
        command.addPrintAndLineFeed();
        command.addSelectJustification(EscCommand.JUSTIFICATION.CENTER); //设置打印居中
        command.addSelectCharacterFont(EscCommand.FONT.FONTB); //设置字体为FONTB
        command.addText("测试完成!\r\n");
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT); //设置打印左对齐
        command.addPrintAndLineFeed();
        // 设置打印结束命令，打印完成后，自动切掉当前面单
        command.addPrintAndFeedLines(4);
        command.addCutPaper();
        // 产生脉冲
        command.addGeneratePlus(LabelCommand.FOOT.F2, 255.toByte(), 255.toByte());
        // 初始化打印机
        command.addInitializePrinter();
        return command.getCommand()
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the reference makes any later write through portManager a no-op.
        portManager?.closePort()
        portManager = null
    }

    /**
     * 正在连接
     */
    override fun onConnecting() {
        // The connecting, check-command, receive and disconnect events are only logged.
        Logcat.d("PrinterDevices----> onConnecting")
    }

    /**
     * 查询打印机状态指令
     */
    override fun onCheckCommand() {
        Logcat.d("PrinterDevices----> onCheckCommand")
    }

    /**
     * 连接成功
     */
    override fun onSuccess(printerDevices: PrinterDevices?) {

        Logcat.d("PrinterDevices----> onSuccess + " + printerDevices.toString())
        // The result is null when no port is held and false when the write fails; both skip the
        // selection step but still reach callBack below.
        var i=portManager?.writeDataImmediately(getTestPrint())
        if (i==true){
            // Prevents storing an empty MAC as the selected printer.
            if (!TextUtils.isEmpty(selectMac)){
                CoreApplication.selectMac=selectMac
                AppUtil.toastS("测试成功")
                selectSucces?.invoke()
            }else{
                AppUtil.toastS("选择的mac地址为空")
            }
        }
        // Runs whether or not the test print succeeded, so the fragment's loading view is hidden
        // either way.
        callBack?.invoke()
    }

    /**
     * 接受数据
     */
    override fun onReceive(data: ByteArray?) {
        Logcat.d("PrinterDevices----> onReceive " + data.toString())
    }

    /**
     * 连接失败
     */
    override fun onFailure() {
        Logcat.d("PrinterDevices----> onFailure")
        // Ends the loading state before showing the failure toast.
        callBack?.invoke()
        AppUtil.toastS("测试失败！！！")
    }

    /**
     * 断开连接
     */
    override fun onDisconnect() {
        Logcat.d("PrinterDevices----> onDisconnect")
    }
}
