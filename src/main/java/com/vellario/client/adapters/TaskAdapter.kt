/*
 * Shows task rows in a RecyclerView list: each TaskBean from the adapter's list fills one item
 * layout with its texts and visibility. Binding first sets the common fields, then calls
 * initContent for the part that depends on status, and then picks the action buttons. Because
 * holders are recycled, each status branch sets every view it touches, so nothing carries over
 * from the row bound before. The three action buttons all report clicks through the shared
 * onHolderClick callback.
 */
package com.vellario.client.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.client.R
import com.vellario.common.beans.TaskBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class TaskAdapter(context: Context) : CommonRecyclerAdapter<TaskBean>(context) {
  override fun getViewId(): Int = R.layout.item_of_client_task

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    // Each row is read by position from mList, the list the base adapter holds.
    val bean = mList[position]
    holder
      .setText(R.id.tv_status, bean.statusName)
      .setText(R.id.tv_name, bean.clientName)
      .setText(R.id.tv_code, bean.taskNo)
      .setText(R.id.tv_progress, bean.finishPercentageValue)
      .setText(R.id.tv_content, bean.goods)
      .setVisible(R.id.tv_progress, StringUtil.isNotBlank(bean.finishPercentageValue))
      .setVisible(R.id.layout_btn, bean.ownAble)
    // Runs before the button logic and changes only the content views, so the button visibility
    // chosen below is not affected.
    initContent(holder, bean)

    // Which action buttons are shown depends on the task status code
    if (bean.ownAble) {
      // With ownAble false, layout_btn was already hidden by the chain above and this block is
      // skipped. Status 0 shows cancel and edit with their divider. Status 3 shows delete only.
      // Any other status hides the whole button layout even though ownAble is true.
      when (bean.status) {
        0 -> holder.setVisible(R.id.btn_cancel_task, true)
          .setVisible(R.id.btn_delete_task, false)
          .setVisible(R.id.btn_edit_task, true)
          .setVisible(R.id.line_btn, true)
        3 -> holder.setVisible(R.id.btn_cancel_task, false)
          .setVisible(R.id.btn_delete_task, true)
          .setVisible(R.id.btn_edit_task, false)
          .setVisible(R.id.line_btn, false)
        else -> holder.setVisible(R.id.layout_btn, false)
      }
    }

    // Listeners are set again on every bind so that each one captures the current bean and
    // position. The receiver tells the buttons apart by the view it is passed, and nothing happens
    // while onHolderClick is null.
    holder.get<AppCompatTextView>(R.id.btn_cancel_task).setOnClickListener { view ->
      onHolderClick?.onHolderClick(view, bean, position)
    }
    holder.get<AppCompatTextView>(R.id.btn_delete_task).setOnClickListener { view ->
      onHolderClick?.onHolderClick(view, bean, position)
    }
    holder.get<AppCompatTextView>(R.id.btn_edit_task).setOnClickListener { view ->
      onHolderClick?.onHolderClick(view, bean, position)
    }
  }

  private fun initContent(holder: BaseViewHolder, bean: TaskBean) {
    // Statuses 1 and 2 show the quantity block, with goodsUnit appended to each number. For
    // example, allocationNum 50 with unit "t" shows "50t". Only status 2 also shows the finish
    // time.
    when (bean.status) {
      1, 2 -> holder.setText(
        R.id.tv_allocation_num,
        "${bean.allocationNum}${bean.goodsUnit}"
      )
        .setText(
          R.id.tv_remain_allocation_num,
          "${bean.remainAllocationNum}${bean.goodsUnit}"
        )
        .setText(R.id.tv_finish_num, "${bean.finishNum}${bean.goodsUnit}")
        .setText(R.id.tv_remain_num, "${bean.remainNum}${bean.goodsUnit}")
        .setText(R.id.tv_release_time, bean.beginTime)
        .setText(R.id.tv_finish_time, bean.finishTime)
        .setVisible(R.id.layout_common_content, true)
        .setVisible(R.id.layout_finish_time, bean.status == 2)

      else -> {
        // Other statuses show only the release time and hide both the quantity block and the
        // finish time.
        holder.setText(R.id.tv_release_time, bean.beginTime)
          .setVisible(R.id.layout_common_content, false)
          .setVisible(R.id.layout_finish_time, false)
      }
    }
  }
}
