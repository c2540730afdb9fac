/*
 * Holds a parking ticket's fields as mutable strings, each defaulting to empty, and turns some of
 * them into printable text.
 */
package com.android.common.datas

class Ticket {

    var title: String = ""
    var message: String = ""
    var tollman: String = ""
    var parkName: String = ""
    var parkspaceCode: String = ""
    var carNo: String = ""
    var carType: String = ""
    var inTime: String = ""
    var payTicketQrCode: String = ""

    /**
     * Puts message before title, then labelled lines for tollman, park name, car number, car type
     * and in-time, each followed by a blank line; parkspaceCode and payTicketQrCode are not
     * printed.
     */
    fun getPrintString(): String =
            "${message}\n\n" +
                    "${title}\n\n" +
                    "收费员:${tollman}\n\n" +
                    "停车路段:$parkName\n\n" +
                    "泊车号:$carNo\n\n" +
                    "车辆类型:$carType\n\n" +
                    "驶入时间:$inTime\n\n"
}
