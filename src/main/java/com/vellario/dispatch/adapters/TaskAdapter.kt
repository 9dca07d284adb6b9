/*
 * Binds task rows whose status code, 0 to 3, picks which detail blocks and action buttons are
 * visible. All five buttons send the clicked view, bean and position to the inherited
 * onHolderClick, so the receiver can tell the buttons apart by view.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.vellario.common.beans.TaskBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class TaskAdapter(context: Context) : CommonRecyclerAdapter<TaskBean>(context) {
    override fun getViewId() = R.layout.item_of_task
    /**
     * The progress text is hidden when finishPercentageValue is blank.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = getMList()[position]
        holder.let {
            it.setText(R.id.tv_status, bean.statusName)
                    .setText(R.id.tv_name, bean.clientName)
                    .setText(R.id.tv_code, bean.taskNo)
                    .setText(R.id.tv_progress, bean.finishPercentageValue)
                    .setText(R.id.tv_content, bean.goods)
                    .setVisible(R.id.tv_progress, StringUtil.isNotBlank(bean.finishPercentageValue))
            // Each known status sets every block and button visibility, so a recycled row does not
            // keep the previous row's state. A status outside 0 to 3 matches no branch and leaves
            // the views as the last bind left them.
            initContent(holder, bean)
            initBtn(holder, bean.status)
            // Inside the click lambda, it is the clicked View, not the holder.
            it.get<AppCompatTextView>(R.id.btn_cancel)
                    .setOnClickListener {
                        onHolderClick?.onHolderClick(it, bean, position)
                    }
            it.get<AppCompatTextView>(R.id.btn_finish)
                    .setOnClickListener {
                        onHolderClick?.onHolderClick(it, bean, position)
                    }
            it.get<ConstraintLayout>(R.id.btn_edit)
                    .setOnClickListener {
                        onHolderClick?.onHolderClick(it, bean, position)
                    }
            it.get<ConstraintLayout>(R.id.btn_to_order)
                    .setOnClickListener {
                        onHolderClick?.onHolderClick(it, bean, position)
                    }
            it.get<AppCompatTextView>(R.id.btn_delete)
                    .setOnClickListener {
                        onHolderClick?.onHolderClick(it, bean, position)
                    }
        }
    }

    /**
     * Statuses 0 and 3 show only the release time. The quantity block and the finish time are
     * hidden.
     */
    private fun initContent(holder: BaseViewHolder, bean: TaskBean) {
        when (bean.status) {
            0, 3 -> {//待指派、已作废任务
                holder.setText(R.id.tv_release_time, bean.beginTime)
                        .setVisible(R.id.layout_common_content, false)
                        .setVisible(R.id.layout_finish_time, false)
            }
            1, 2 -> {//执行中、已完成任务
                // Quantities are shown with the unit appended and no space, so a count of 12 with
                // unit 箱 reads 12箱.
                holder.setText(R.id.tv_allocation_num, bean.allocationNum.toString() + bean.goodsUnit)
                        .setText(R.id.tv_remain_allocation_num, bean.remainAllocationNum.toString() + bean.goodsUnit)
                        .setText(R.id.tv_finish_num, bean.finishNum.toString() + bean.goodsUnit)
                        .setText(R.id.tv_remain_num, bean.remainNum.toString() + bean.goodsUnit)
                        .setText(R.id.tv_release_time, bean.beginTime)
                        .setText(R.id.tv_finish_time, bean.finishTime)
                        .setVisible(R.id.layout_common_content, true)
                        .setVisible(R.id.layout_finish_time, bean.status == 2)
            }
        }
    }

    /**
     * Button sets by status: 0 shows cancel, edit and to-order; 1 shows finish and to-order; 2
     * hides the whole bar and line; 3 shows only delete.
     */
    private fun initBtn(holder: BaseViewHolder, status: Int) {
        when (status) {
            0 -> {//待指派任务
                holder.setVisible(R.id.layout_btn, true)
                        .setVisible(R.id.line, true)
                        .setVisible(R.id.btn_cancel, true)
                        .setVisible(R.id.btn_finish, false)
                        .setVisible(R.id.btn_edit, true)
                        .setVisible(R.id.btn_to_order, true)
                        .setVisible(R.id.btn_delete, false)
            }
            1 -> {//执行中任务
                holder.setVisible(R.id.layout_btn, true)
                        .setVisible(R.id.line, true)
                        .setVisible(R.id.btn_cancel, false)
                        .setVisible(R.id.btn_finish, true)
                        .setVisible(R.id.btn_edit, false)
                        .setVisible(R.id.btn_to_order, true)
                        .setVisible(R.id.btn_delete, false)
            }
            // Every button is hidden here as well as the bar itself.
            2 -> {//已完成任务
                holder.setVisible(R.id.layout_btn, false)
                        .setVisible(R.id.line, false)
                        .setVisible(R.id.btn_cancel, false)
                        .setVisible(R.id.btn_finish, false)
                        .setVisible(R.id.btn_edit, false)
                        .setVisible(R.id.btn_to_order, false)
                        .setVisible(R.id.btn_delete, false)

            }
            3 -> {//作废任务
                holder.setVisible(R.id.layout_btn, true)
                        .setVisible(R.id.line, true)
                        .setVisible(R.id.btn_cancel, false)
                        .setVisible(R.id.btn_finish, false)
                        .setVisible(R.id.btn_edit, false)
                        .setVisible(R.id.btn_to_order, false)
                        .setVisible(R.id.btn_delete, true)
            }
        }
    }
}
