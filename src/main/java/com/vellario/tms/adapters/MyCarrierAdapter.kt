/*
 * Binds carrier records to rows of the item_of_my_carrier layout, picking one of two row states
 * from each record's status. A status of 1 shows the waybill count and the delete icon, and labels
 * the date one way. Any other status hides both, shows an invite button and labels the date
 * another way. Every tap is passed to the adapter's onHolderClick callback with the tapped view,
 * the bean and the position, so the host tells buttons apart by view id.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.CarrierBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.ApiReplaceUtil

class MyCarrierAdapter(context: Context) : CommonRecyclerAdapter<CarrierBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        holder.setText(com.vellario.staff.R.id.tv_name, bean.name)
            .setImageLevel(R.id.iv_sex, bean.sex)

        // Only the value 1 selects this branch; every other status, including unexpected ones,
        // gets the invite layout.
        if (bean.status == 1) {
            holder.setText(
                R.id.tv_waybill_num,
                ApiReplaceUtil.fromHtml(mContext.getString(R.string.text_amount_waybill_num, bean.count))
            )
                .setText(com.vellario.chat.R.id.tv_date, "${bean.createTime ?: ""} 绑定")
                .setVisible(R.id.tv_waybill_num, true)
                .setVisible(R.id.iv_delete, true)
                .setVisible(R.id.btn_invite, false)
        } else {
            // A null createTime becomes an empty string, so the label never reads "null".
            holder.setText(com.vellario.chat.R.id.tv_date, "${bean.createTime ?: ""} 邀请")
                .setVisible(R.id.tv_waybill_num, false)
                .setVisible(R.id.iv_delete, false)
                .setVisible(R.id.btn_invite, true)
            // The invite listener is attached only in this branch, where the button is visible.
            holder.get<AppCompatTextView>(R.id.btn_invite).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        }

        // The call icon and the delete icon send the same callback, so the host must check the
        // view's id.
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        // This listener is set on every row, though the icon is visible only when status is 1.
        holder.get<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }

    override fun getViewId(): Int =
        R.layout.item_of_my_carrier
}
