/*
 * Builds three display lists for one receiving entry of a waybill from data the caller already
 * holds, without making any request. initData stores the waybill, then fills pickUpInfo,
 * receiveInfo and signInfo in that order. Each list mixes waybill-level fields with fields of the
 * ReceiveGoodsInfoBean. Every call replaces all four LiveData values, so observers always see the
 * lists for the latest pair passed in.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.waybill.viewmodel.IManifestVM

class ManifestVMImpl : BaseViewModel(), IManifestVM {

    val waybillInfo = MutableLiveData<WaybillBean>()
    var pickUpInfo = MutableLiveData<MutableList<TagValueBean>>()
    var receiveInfo = MutableLiveData<MutableList<TagValueBean>>()
    var signInfo = MutableLiveData<MutableList<TagValueBean>>()

    override fun initData(info: WaybillBean, item: ReceiveGoodsInfoBean) {
        // Set before the lists are built; because setValue notifies active observers at once,
        // observers of waybillInfo receive the waybill before any of the three lists arrive.
        waybillInfo.value = info
        disposePickUpInfo(info, item)
        disposeReceiveInfo(info, item)
        disposeSignInfo(info, item)
    }

    /**
     * 处理提货信息
     * @param info WaybillBean
     * @param item ReceiveGoodsInfoBean
     */
    private fun disposePickUpInfo(info: WaybillBean, item: ReceiveGoodsInfoBean) {
        val list = mutableListOf<TagValueBean>()
        list.add(TagValueBean().apply {
            tag = "客户"
            value = info.clientName
        })
        list.add(TagValueBean().apply {
            tag = "货物"
            value = item.goodsName
        })
        list.add(TagValueBean().apply {
            tag = "提货量"
            value = item.pickupNumber
        })
        list.add(TagValueBean().apply {
            tag = "提货时间"
            value = info.requireSendTime
        })
        list.add(TagValueBean().apply {
            tag = "发货人"
            // The sender name and phone share one row, separated by a tab, matching the receiver
            // row below.
            value = info.sendName + "\t" + info.sendTel
        })
        list.add(TagValueBean().apply {
            tag = "发货地址"
            value = info.sendAllAddress
        })
        pickUpInfo.value = list
    }

    /**
     * 处理收货信息
     * @param info WaybillBean
     * @param item ReceiveGoodsInfoBean
     */
    private fun disposeReceiveInfo(info: WaybillBean, item: ReceiveGoodsInfoBean) {
        val list = mutableListOf<TagValueBean>()
        list.add(TagValueBean().apply {
            tag = "收货人"
            value = item.receiveName + "\t" + item.receiveTel
        })
        list.add(TagValueBean().apply {
            tag = "地址名称"
            value = item.receiveClientAddressName
        })
        list.add(TagValueBean().apply {
            tag = "收货地址"
            value = item.receiveAllAddress
        })
        list.add(TagValueBean().apply {
            tag = "时间要求"
            value = info.requireReceiveTime
        })
        receiveInfo.value = list
    }

    /**
     * 处理签收信息
     * @param info WaybillBean
     * @param item ReceiveGoodsInfoBean
     */
    private fun disposeSignInfo(info: WaybillBean, item: ReceiveGoodsInfoBean) {
        val list = mutableListOf<TagValueBean>()
        // Sign-off rows exist only when the status equals the FINISH key; for any other status
        // signInfo still receives an empty list, so an observer can clear the section instead of
        // keeping rows from an earlier call.
        if (info.status == WaybillStatus.FINISH.key) {
            list.add(TagValueBean().apply {
                tag = "签收数量"
                // The unit is appended with no space and dropped when null, e.g. a count of 12
                // with unit kg gives "12kg" and with no unit gives "12".
                value = item.receiveGoodsNum.toString() + (item.goodsUnit ?: "")
            })
            list.add(TagValueBean().apply {
                tag = "货损"
                value = item.damageGoodsNum.toString() + (item.goodsUnit ?: "")
            })
            list.add(TagValueBean().apply {
                tag = "签收人"
                value = item.receiveName
            })
        }
        signInfo.value = list
    }
}
