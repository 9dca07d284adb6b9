/*
 * Carries one nullable list of ClientTaskBean entries and nothing else.
 */
package com.vellario.common.beans

/**
 * 录单状态
 */
class OrderPrepareBean{
    var clientList:List<ClientTaskBean>?=null
}
