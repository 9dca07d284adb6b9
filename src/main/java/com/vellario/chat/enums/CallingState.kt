package com.vellario.chat.enums

/**
 * 通话结束时的状态，决定通话记录的文字
 */
enum class CallingState {
    CANCELLED,          //已取消
    NORMAL,             //正常通话
    REFUSED,            //已拒绝
    BEREFUSED,          //被对方拒绝
    UNANSWERED,         //未接听
    OFFLINE,            //对方不在线
    NO_RESPONSE,        //对方无应答
    BUSY,               //对方忙
    VERSION_NOT_SAME    //版本不一致
}
