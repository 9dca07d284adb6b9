/*
 * Holds one nullable OrderInfoBean in its order field, with no logic.
 */
package com.vellario.common.beans

/**
 * 订单详情
 */
class OrderDetailBean{
    var order:OrderInfoBean?=null
}
