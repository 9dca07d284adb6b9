/*
 * Holds a single nullable protocol string, with no parsing or logic.
 */
package com.vellario.common.beans

/**
 * 用户协议
 */
class ProtocolBean{
    var protocol:String?=null
}
