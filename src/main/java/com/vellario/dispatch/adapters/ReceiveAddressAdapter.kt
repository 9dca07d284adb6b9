/*
 * Lists the receive addresses of a dispatch, each row with a goods input view. Each row shows a
 * label numbered from 1, the full address and the contact with their phone, and hands its bean,
 * position and the adapter's goods listener to its InputGoodsView. Delete-icon and address-area
 * clicks go to onHolderClick. The main address is kept as the isMain flag on the beans and found
 * by scanning the list. The goods type and unit option lists are copied into every bean in place.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.ReceiveInfoBean
import com.vellario.common.beans.UnitBean
import com.vellario.dispatch.R
import com.vellario.dispatch.widgets.customview.InputGoodsView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class ReceiveAddressAdapter(context: Context) : CommonRecyclerAdapter<ReceiveInfoBean>(context) {
    /**
     * Each bind passes this listener to the row's goods view, so a value assigned later reaches
     * only rows bound after that.
     */
    var onInputGoodsListener: InputGoodsView.OnInputGoodsListener? = null

    override fun getViewId(): Int {
        return R.layout.item_of_dispatch_receive_address
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutGoodsInfo = holder.get(R.id.layout_goods_info) as InputGoodsView
        val bean = mList[position]
        // The label number is position + 1, so the first row shows 1.
        holder.setText(R.id.tv_address_name, "收货地址${position + 1}")
                .setText(R.id.tv_address, bean.address?.allAddress)
                .setText(R.id.tv_client, bean.address?.contact + "\t\t" + bean.address?.tel)
        layoutGoodsInfo.bindData(bean, position)
        layoutGoodsInfo.onInputGoodsListener = onInputGoodsListener
        (holder.get(R.id.iv_delete) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        (holder.get(R.id.layout_address) as ConstraintLayout).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }

    /** Marks the item at [position] as main; selecting the current main item again unmarks it. */
    fun refreshSelect(position: Int) {
        // Example: with item 2 as main, selecting 5 clears 2 and marks 5; selecting 2 while 2 is
        // main clears it and leaves no main. So at most one item is main as long as only this
        // method sets the flag.
        val lastSelect = lastSelect
        if (lastSelect != position) {
            if (lastSelect > -1) {
                mList[lastSelect].isMain = 0
                replaceItem(mList[lastSelect], lastSelect)
            }
            mList[position].isMain = 1
            replaceItem(mList[position], position)
        } else {
            mList[position].isMain = 0
            replaceItem(mList[position], position)
        }
    }

    private val lastSelect: Int
        get() {
            val size = mList.size
            for (i in 0 until size) {
                if (mList[i].isMain == 1) {
                    return i
                }
            }
            return -1
        }

    /**
     * Each bean's type options are cleared and refilled with the same entries; no item is rebound
     * here.
     */
    fun refreshGoodsType(list: List<KeyValueBean>) {
        for (bean in mList) {
            bean.listType.clear()
            bean.listType.addAll(list)
        }
    }

    /**
     * Same in-place copy as refreshGoodsType, for unit options.
     */
    fun refreshGoodsUnit(list: List<UnitBean>) {
        for (bean in mList) {
            bean.listUnit.clear()
            bean.listUnit.addAll(list)
        }
    }

    /**
     * Returns true as soon as any row's address id matches, for example to detect an address that
     * is already listed.
     */
    fun isSameAddress(addressId: String?): Boolean {
        for (bean in mList) {
            if (StringUtil.isEquals(addressId, bean.address?.id)) {
                return true
            }
        }
        return false
    }

}
