/*
 * Lists the receivers of a delivery, one row per ReceiveGoodsInfoBean, with goods summary, full
 * address, labelled address name, and receiver name and phone separated by tabs. The item count
 * decides whether the separator, the monitoring-point button and the numeric index appear. Tapping
 * the call icon forwards the bean to onHolderClick.
 */
package com.vellario.common.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.R
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.SharedUtil

class ReceiveGoodsInfoAdapter(context: Context): CommonRecyclerAdapter<ReceiveGoodsInfoBean>(context) {

    /**
     * Read once when the adapter is built, defaulting to 1. Later changes to the stored value are
     * not seen by this instance.
     */
    private val userType: Int = SharedUtil.getInt("user_type", 1)

    override fun getViewId(): Int = R.layout.item_of_receive_goods_info

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]

        // The index label is position + 1, so the first row reads 1. The separator line is hidden
        // only on the last row.
        holder.setText(R.id.tv_receive_index, "${position + 1}")
            .setText(R.id.tv_content, bean.sendGoodsAndPrice)
            .setText(R.id.tv_receive_address, bean.receiveAllAddress)
            .setText(R.id.tv_receive_address_name, "地址名称\t\t${bean.receiveClientAddressName}")
            .setText(R.id.tv_receive_name, bean.receiveName + "\t\t" + bean.receiveTel)
            .setVisible(R.id.line, position != itemCount - 1)
        //压单显示
        if (bean.monitoringPoint && itemCount > 1 && userType == 4) {
            // Shown only when the bean is flagged, there are at least two receivers and the stored
            // user type is 4.
            holder.setVisible(R.id.btn_monitoring_point, true)
        } else {
            holder.setVisible(R.id.btn_monitoring_point, false)
        }
        // With a single receiver the row shows the numeric index. With two or more it shows the
        // receive icon instead.
        if (itemCount != 1) {
            holder.setVisible(R.id.iv_receive, true)
                    .setVisible(R.id.tv_receive_index, false)
        } else {
            holder.setVisible(R.id.iv_receive, false)
                .setVisible(R.id.tv_receive_index, true)
        }
        //点击号码
        holder.get<AppCompatImageView>(R.id.iv_call_receive).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

    }
}
