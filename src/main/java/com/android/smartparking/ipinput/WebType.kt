package com.android.smartparking.ipinput

// 网页端交互的方法名
enum class WebType {
    CameraScan,
    GoCamera,
    CameraSanExtra,
    ShowLoading, // 显示网页端loading
    HideLoading, // 关闭网页端loading

    PlayVoice, // 播放语音  voice
    BluePrintText, // 打印小票 Text

    BluePrintTextTest, // 打印小票 Text 测试
    QRCodeScan, // 打开摄像头 扫描QRCode
}
